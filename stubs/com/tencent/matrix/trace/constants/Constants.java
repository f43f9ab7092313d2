// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.trace.constants;

public final class Constants {
    public static final int DEFAULT_EVIL_METHOD_THRESHOLD_MS = 700;

    public enum Type {
        NORMAL, ENTER, ANR, FULL, STARTUP, LAG, LAG_TOUCH, LAG_IDLE_HANDLER, SIGNAL_ANR, PRIORITY_MODIFIED, TIMERSLACK_MODIFIED
    }

    private Constants() {
    }
}
