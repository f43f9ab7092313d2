/*
 * Shows the calendar dialog from any thread, running the work on the main thread. The activity
 * must be a FragmentActivity and the bundle non-null. Otherwise nothing is shown and the reason is
 * logged, and an exception thrown while showing the dialog is logged too.
 */
package ctrip.base.ui.ctcalendar;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ctrip.base.ui.ctcalendar.util.CtripCalendarLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

class CtripCalendarDialogManager {

    static void goCalendarDialog(final Activity activity, final Bundle bundle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof FragmentActivity && bundle != null) {
                    CtripCalendarDialog dialog = new CtripCalendarDialog();
                    dialog.setArguments(bundle);
                    try {
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "CtripCalendarDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CtripCalendarLogUtil.logOpenCalendarFail("dialog", "goCalendarDialog", e.toString() + ",StackTrac = " + ThreadUtils.getStackTraceString(e.getStackTrace()));
                    }
                } else {
                    // The bundle is checked first, so a null bundle is the reported reason even
                    // when the activity is also unusable.
                    String errorMsg = bundle == null ? "bundle is null" :
                            (activity != null ? "activity not FragmentActivity,class=" + activity.getClass() :
                                    "activity is null");
                    CtripCalendarLogUtil.logOpenCalendarFail("dialog", "goCalendarDialog", errorMsg);
                }
            }
        });
    }

    /**
     * Runs the task inline when already on the main thread; otherwise it posts the task through
     * ThreadUtils.runOnUiThread.
     */
    private static void runOnMainThread(final Runnable myRunnable) {
        if (ThreadUtils.isMainThread()) {
            myRunnable.run();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myRunnable.run();
                }
            });
        }
    }
}
