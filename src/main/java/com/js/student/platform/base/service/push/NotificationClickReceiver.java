/*
 * Handles a tap on a push notification: it reports the click to Umeng's tracker and, when a user
 * is logged in, opens PushMsgActivity.
 */
package com.js.student.platform.base.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.js.student.platform.base.activity.personal.PushMsgActivity;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.CommonUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds the raw JSON body that MyPushIntentService stored under this key.
        String msg = intent.getStringExtra("EXTRA_KEY_MSG");
        Log.e("ClickReceiver", msg + "通知被点击");
        // A JSON failure only skips click tracking; the activity is still opened below.
        try {
            UMessage umn = new UMessage(new JSONObject(msg));
            UTrack.getInstance(context.getApplicationContext()).trackMsgClick(umn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logging out stores an empty server uuid, so a blank one means no login.
        if (!CommonUtils.isBlankOrNull(PreferenceConfig.getInstance(context).getServerUuid())) {
            Intent msgIntent = new Intent(context, PushMsgActivity.class);
            // The new-task flag is needed because the activity is started from a receiver's
            // context rather than from an activity.
            msgIntent.setFlags(msgIntent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(msgIntent);
        }
    }
}
