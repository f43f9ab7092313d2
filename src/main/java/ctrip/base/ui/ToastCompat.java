package ctrip.base.ui;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * The pay pages' toast for a custom view: a plain Toast whose show() logs a window-token failure
 * (the page already closed) instead of throwing it.
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w("ToastCompat", "toast not shown: " + e.getMessage());
        }
    }
}
