/*
 * Reports the dismissal of a push notification to Umeng's tracker, reading the raw JSON body from
 * the same extra key the click receiver uses.
 */
package com.js.student.platform.base.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("EXTRA_KEY_MSG");
        Log.e("ClickReceiver", msg + "通知被删除");
        // If the extra is not valid JSON, the dismissal is not tracked and only the stack trace is
        // printed.
        try {
            UMessage umn = new UMessage(new JSONObject(msg));
            UTrack.getInstance(context.getApplicationContext()).trackMsgDismissed(umn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
