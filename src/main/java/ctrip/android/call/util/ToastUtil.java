/*
 * Shows a long toast through one shared Toast instance, which is created on first use and later
 * reused by replacing its text.
 */
package ctrip.android.call.util;

import android.text.TextUtils;
import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(String message) {
        // Empty messages are ignored silently, and so is every call made while the app context is
        // missing.
        if (!TextUtils.isEmpty(message) && FoundationContextHolder.context != null) {
            if (toast == null) {
                toast = Toast.makeText(FoundationContextHolder.context.getApplicationContext(), message, Toast.LENGTH_LONG);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

}
