/*
 * Schedules a one-shot signal: three seconds after start, a Timer thread sends an empty message
 * with what = 2000 to the given handler, which handles it on its own thread. stop cancels both the
 * timer and the pending task.
 */
package com.js.student.platform.base.timer;

import android.os.Handler;

import com.js.student.platform.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class NoNetTip {
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    public NoNetTip(Handler handler) {
        this.handler = handler;
        timer = new Timer();
    }

    public void start() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logInfo("**************send1111");
                if (handler != null) {
                    Logger.logInfo("**************send");
                    handler.sendEmptyMessage(2000);
                }
            }
        };
        timer.schedule(timerTask, 3000);
    }

    /**
     * After stop the Timer is cancelled for good, so a later start on the same instance throws
     * IllegalStateException; a new NoNetTip is needed instead.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}
