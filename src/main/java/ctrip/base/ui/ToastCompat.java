package ctrip.base.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * The pay pages' toast for a custom view: a plain Toast that logs a window-token failure (the page
 * already closed) instead of throwing it. On Android 7.1 the window is added later, on the toast's
 * own handler, so that handler's messages run inside the same catch.
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            catchOnToastHandler();
        }
    }

    private void catchOnToastHandler() {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(this);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler handler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        handler.dispatchMessage(msg);
                    } catch (WindowManager.BadTokenException e) {
                        Log.w("ToastCompat", "toast not shown: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // the toast keeps its own handler; show() still catches what it throws itself
        }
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
