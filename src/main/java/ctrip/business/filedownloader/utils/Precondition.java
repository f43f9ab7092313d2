/*
 * Static guards that fail at once: NullPointerException for a null value, IllegalArgumentException
 * for a false condition, and IllegalStateException when called on the main thread.
 */
package ctrip.business.filedownloader.utils;

import android.os.Looper;

/** Argument checks of the downloader. */
public final class Precondition {
    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static void checkArgument(boolean ok) {
        checkArgument(ok, "illegal argument");
    }

    public static void checkArgument(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }

    /**
     * Compares the calling thread's Looper with the main one, so a worker thread without a Looper
     * gets null and passes.
     */
    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }
}
