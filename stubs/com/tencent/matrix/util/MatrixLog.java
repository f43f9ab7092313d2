// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.util;

public final class MatrixLog {
    public interface MatrixLogImp {
        void v(String tag, String msg, Object... obj);

        void i(String tag, String msg, Object... obj);

        void w(String tag, String msg, Object... obj);

        void d(String tag, String msg, Object... obj);

        void e(String tag, String msg, Object... obj);

        void printErrStackTrace(String tag, Throwable tr, String msg, Object... obj);
    }

    private static volatile MatrixLogImp imp;

    private MatrixLog() {
    }

    public static void setMatrixLogImp(MatrixLogImp logImp) {
        imp = logImp;
    }

    public static MatrixLogImp getImpl() {
        return imp;
    }

    public static void i(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.i(tag, msg, obj);
        }
    }

    public static void e(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.e(tag, msg, obj);
        }
    }
}
