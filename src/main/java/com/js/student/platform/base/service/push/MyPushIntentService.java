/*
 * Turns each incoming push payload into a system notification when push is allowed. onMessage
 * parses the JSON body into a UMessage. showNotification then builds the notification from that
 * message's title and text extras and picks sound and vibration from PushSettings. It also
 * attaches a broadcast to NotificationClickReceiver that carries the raw JSON, so the tap can be
 * tracked and handled there.
 */
package com.js.student.platform.base.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.js.student.platform.R;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.util.Logger;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {

    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Seeded from the clock, truncated to int, and bumped before each notification, so every
     * notification and its PendingIntent get a distinct id. The static field is shared by every
     * instance of the service.
     */
    private static int notificationId = (int) System.currentTimeMillis();
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";


    private void showNotification(UMessage umn, String msg) {
        notificationId++;
        Intent msgIntent = new Intent(this, NotificationClickReceiver.class);
        msgIntent.putExtra("EXTRA_KEY_MSG", msg);
        // Because the request code differs per notification, FLAG_UPDATE_CURRENT cannot overwrite
        // the message extra of an earlier notification that is still visible.
        PendingIntent msgPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle((CharSequence) umn.extra.get(KEY_TITLE))
                .setContentText((CharSequence) umn.extra.get(KEY_TEXT))
                .setWhen(System.currentTimeMillis())
                .setTicker(umn.extra.get(KEY_TITLE))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(msgPendingIntent);
        Log.e(TAG, "声音：" + PushSettings.isSoundEnabled(this) + " 震动：" + PushSettings.isShakeEnabled(this));
        // Sound and vibration map to notification defaults. With both switched off no defaults are
        // set, so the notification appears silently.
        if (PushSettings.isSoundEnabled(this) && PushSettings.isShakeEnabled(this)) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (PushSettings.isSoundEnabled(this) && !PushSettings.isShakeEnabled(this)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (!PushSettings.isSoundEnabled(this) && PushSettings.isShakeEnabled(this)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        // Push is checked before parsing, so when the flag is off or either uuid is blank the
        // message is dropped without being read.
        if (PushSettings.isPushAllowed(this)) {
            try {
                // Any failure from here on, such as a body that is not valid JSON, is caught below
                // and logged, and no notification is shown.
                String message = intent.getStringExtra("body");
                UMessage umn = new UMessage(new JSONObject(message));
                Logger.logInfo(TAG, "title:" + umn.extra.get(KEY_TITLE) + " text:" + umn.extra.get(KEY_TEXT));

                Logger.logInfo(TAG, "message:" + message);
                if (PushSettings.isPushAllowed(this)) {
                    showNotification(umn, message);
                }
            } catch (Exception e) {
                Logger.logInfo(TAG, e.getMessage());
            }
        }
    }
}
