package com.js.student.platform.base.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * Thin wrappers around the system Vibrator service. The caller's Activity is used only to look up
 * that service.
 */
public class VibratorUtil {
    /**
     * @param context 上下文
     * @param milliseconds 震动的时长，单位是毫秒
     */
    public static void vibrate(Activity context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * @param context 上下文
     * @param pattern 自定义震动模式 。数组中数字的含义依次是[静止时长，震动时长，静止时长，震动时长。。。]时长的单位是毫秒
     * @param isRepeat 是否反复震动，如果是true，反复震动，如果是false，只震动一次
     */
    public static void vibratePattern(Activity context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 restarts from the pattern's second element, so the initial wait plays
        // only once. -1 plays the pattern a single time.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
