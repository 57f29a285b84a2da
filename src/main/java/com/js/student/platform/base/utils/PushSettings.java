/*
 * Reads and writes push and home-list preferences in the private SharedPreferences file PERSON,
 * and fetches the push registration id from Umeng's PushAgent. The sound, vibration and push flags
 * read as true until stored otherwise. MyPushIntentService reads these flags each time a message
 * arrives and each time it builds a notification.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.util.CommonUtils;
import com.umeng.message.PushAgent;

public class PushSettings {
    private static final String PREFS_NAME = "PERSON";

    private static final String KEY_CAN_SOUND = "can_sound";
    private static final String KEY_CAN_SHAKE = "can_shake";
    private static final String KEY_CAN_PUSH = "can_push";
    private static final String KEY_HOME_LIST_ORDER = "home_list_order";

    /**
     * Fallbacks for keys never written, so a fresh install starts with sound, vibration and push
     * all on.
     */
    private static boolean defaultSound = true;
    private static boolean defaultShake = true;
    private static boolean defaultPush = true;

    public static boolean isSoundEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_CAN_SOUND, defaultSound);
    }

    public static void setSoundEnabled(Context context, boolean canSound) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_CAN_SOUND, canSound);
        // commit writes synchronously, so a read right after any setter here sees the new value.
        editor.commit();
    }

    public static boolean isShakeEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_CAN_SHAKE, defaultShake);
    }

    public static void setShakeEnabled(Context context, boolean canShake) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_CAN_SHAKE, canShake);
        editor.commit();
    }

    /**
     * Push counts as allowed only when the stored flag is true and the saved uuid and server uuid
     * are both non-blank. Switching push on alone gives no notifications without them.
     */
    public static boolean isPushAllowed(Context context) {
        Boolean allowed = context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_CAN_PUSH, defaultPush);
        ExamItemData data = PreferenceConfig.getInstance(context);
        Boolean contentIsEmpty = CommonUtils.isBlankOrNull(data.getUuid());
        Boolean codeIsEmpty = CommonUtils.isBlankOrNull(data.getServerUuid());
        // The non-short-circuit & evaluates all three tests. For example, flag true and uuid
        // non-blank but server uuid blank gives false.
        return allowed & !contentIsEmpty & !codeIsEmpty;
    }

    public static void setPushEnabled(Context context, boolean allowed) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_CAN_PUSH, allowed);
        editor.commit();
    }

    public static void setHomeListOrder(Context context, String json) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_HOME_LIST_ORDER, json);
        editor.commit();
    }

    public static String getHomeListOrder(Context context) {
        // Returns an empty string when no order has been stored.
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_HOME_LIST_ORDER, "");
    }

    public static String getRegistrationId(Context context, int maxCount) {
        String deviceToken = null;
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // At least three attempts are made: a maxCount of 1 becomes 3, while 5 allows up to five.
        if (maxCount < 3) {
            maxCount = 3;
        }
        // Attempts run back to back with no delay, stopping at the first non-blank token.
        for (int index = 0; index < maxCount; index++) {
            deviceToken = mPushAgent.getRegistrationId();
            if (!CommonUtils.isBlankOrNull(deviceToken)) {
                break;
            }
        }
        // When every attempt comes back blank, the literal text null is returned instead of a null
        // reference, so callers always get a string.
        if (CommonUtils.isBlankOrNull(deviceToken)) {
            deviceToken = "null";
        }
        return deviceToken;
    }
}
