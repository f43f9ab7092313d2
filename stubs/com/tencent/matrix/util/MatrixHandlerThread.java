// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class MatrixHandlerThread {
    private static HandlerThread thread;
    private static Handler handler;

    private MatrixHandlerThread() {
    }

    public static synchronized HandlerThread getDefaultHandlerThread() {
        if (thread == null) {
            thread = new HandlerThread("default_matrix_thread");
            thread.start();
        }
        return thread;
    }

    public static synchronized Handler getDefaultHandler() {
        if (handler == null) {
            handler = new Handler(getDefaultHandlerThread().getLooper());
        }
        return handler;
    }
}
