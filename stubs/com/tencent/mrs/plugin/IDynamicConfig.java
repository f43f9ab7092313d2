// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.mrs.plugin;

public interface IDynamicConfig {
    enum ExptEnum {
        clicfg_matrix_trace_evil_method_threshold
    }

    String get(String key, String defStr);

    int get(String key, int defInt);

    long get(String key, long defLong);

    boolean get(String key, boolean defBool);

    float get(String key, float defFloat);
}
