// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.trace.config;

import com.tencent.matrix.trace.constants.Constants;
import com.tencent.mrs.plugin.IDynamicConfig;

public class TraceConfig {
    public IDynamicConfig dynamicConfig;
    public boolean appMethodBeatEnable;
    public boolean evilMethodTraceEnable;
    public boolean signalAnrTraceEnable;
    public boolean touchEventTraceEnable;
    public boolean idleHandlerTraceEnable;
    public boolean isDevEnv;
    public int looperPrinterStackStyle;
    public String anrTracePath;

    /**
     * A main-thread message slower than this is an evil method (milliseconds).
     */
    public int getEvilThresholdMs() {
        int def = Constants.DEFAULT_EVIL_METHOD_THRESHOLD_MS;
        return dynamicConfig == null ? def
                : dynamicConfig.get(IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_threshold.name(), def);
    }

    @Override
    public String toString() {
        return "TraceConfig{evilMethod=" + evilMethodTraceEnable + ", signalAnr=" + signalAnrTraceEnable
                + ", touchEvent=" + touchEventTraceEnable + ", idleHandler=" + idleHandlerTraceEnable
                + ", devEnv=" + isDevEnv + ", anrTracePath=" + anrTracePath + ", evilThresholdMs=" + getEvilThresholdMs() + "}";
    }

    public static class Builder {
        private final TraceConfig config = new TraceConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) { config.dynamicConfig = dynamicConfig; return this; }
        public Builder enableAppMethodBeat(boolean enable) { config.appMethodBeatEnable = enable; return this; }
        public Builder enableEvilMethodTrace(boolean enable) { config.evilMethodTraceEnable = enable; return this; }
        public Builder enableSignalAnrTrace(boolean enable) { config.signalAnrTraceEnable = enable; return this; }
        public Builder enableTouchEventTrace(boolean enable) { config.touchEventTraceEnable = enable; return this; }
        public Builder enableIdleHandlerTrace(boolean enable) { config.idleHandlerTraceEnable = enable; return this; }
        public Builder isDevEnv(boolean dev) { config.isDevEnv = dev; return this; }
        public Builder looperPrinterStackStyle(int style) { config.looperPrinterStackStyle = style; return this; }
        public Builder anrTracePath(String path) { config.anrTracePath = path; return this; }

        public TraceConfig build() {
            return config;
        }
    }
}
