package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.util.Collection;

import ctrip.foundation.FoundationContextHolder;

/** Toasts and small helpers used across the app. */
public class CommonUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast singleToast;

    /** Shows a short toast; called from any thread. Empty text shows nothing. */
    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    /** Shows a long toast, for text that needs more time to read. */
    public static void showMoreToast(String text) {
        show(text, Toast.LENGTH_LONG, false);
    }

    /** Shows a toast in place of the one this method showed before. */
    public static void showSingleToast(String text) {
        show(text, Toast.LENGTH_SHORT, true);
    }

    /** Shows a toast the caller built; called from any thread. */
    public static void showToastWrapper(final Toast toast) {
        if (toast == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Decodes a base64 image, with or without a "data:image/...;base64," prefix; null when it is no image. */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma >= 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void show(final String text, final int duration, final boolean single) {
        final Context context = FoundationContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (single && singleToast != null) {
                    singleToast.cancel();
                }
                Toast toast = Toast.makeText(context, text, duration);
                if (single) {
                    singleToast = toast;
                }
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
