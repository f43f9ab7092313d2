/*
 * Shows a bare ProgressBar in a Dialog whose window is configured in onCreate. The activity passed
 * in is kept only so callers can get it back through getActivity.
 */
package ctrip.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * A loading spinner over the page that leaves the page usable: touches outside the spinner go to
 * the page below.
 */
public class ModelessDialog extends Dialog {

    private final Activity activity;

    public ModelessDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform throws when it
        // comes after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // FLAG_NOT_TOUCH_MODAL sends touches outside the window to the window behind. Clearing
            // FLAG_DIM_BEHIND keeps the page at full brightness.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Outside touches pass to the page, and this keeps them from also cancelling the dialog.
        setCanceledOnTouchOutside(false);
    }
}
