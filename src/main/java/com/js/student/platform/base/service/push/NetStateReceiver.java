/*
 * Relays connectivity-change broadcasts to at most two registered listeners, one slot meant for an
 * activity and one for a fragment. The slots are static, so assigning a new listener replaces the
 * previous one for every receiver instance, and setting a slot to null stops its callbacks.
 */
package com.js.student.platform.base.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.js.student.platform.util.Logger;

public class NetStateReceiver extends BroadcastReceiver{

    private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public static NetChangeListener activityListener;
    public static NetChangeListener fragmentListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("NetChanged","**********************NetChanged");
        // Other actions are ignored. The two checks are independent, so when both slots are set
        // the activity listener is called first.
        if (intent.getAction().equals(CONNECTIVITY_ACTION)) {
            if(activityListener != null){
                Logger.logInfo("ActivityNetChanged","**********************ActivityNetChanged");
                activityListener.netChanged();
            }
        }
        if (intent.getAction().equals(CONNECTIVITY_ACTION)) {
            if(fragmentListener != null){
                Logger.logInfo("FragmentNetChanged","**********************FragmentNetChanged");
                fragmentListener.netChanged();
            }
        }
    }

    public interface NetChangeListener{
        public void netChanged();
    }

}
