/*
 * Schedules a task to run on the UI thread after a delay. Each delayTask first cancels the task it
 * posted before, and release cancels the pending one, so only the latest request fires.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CalendarDelayTaskHandler {

    private Runnable mTimeOutRunnable;

    void delayTask(int timeOutMiliSec, final Runnable task) {
        release();
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // A null task is accepted; the wrapper then does nothing when it fires.
                if (task != null) {
                    task.run();
                }
            }
        };
        ThreadUtils.runOnUiThread(mTimeOutRunnable, timeOutMiliSec);
    }

    void release() {
        if (mTimeOutRunnable != null) {
            ThreadUtils.removeCallback(mTimeOutRunnable);
        }
    }
}
