// Stand-in for the vendor fork of iQIYI xCrash (xcrash.XCrash); see ICrashCallback2 for why.
// init installs the Java crash handler writing tombstones under files/tombstones.
package xcrash;

import android.content.Context;

import java.io.File;

/**
 * Keeps crash settings in static fields; init makes the log directory, passes it and the Java log
 * limit to TombstoneManager, and may install JavaCrashHandler.
 */
public final class XCrash {
    static volatile String appVersion = "";
    static volatile String clientId = "";
    static volatile String apkBuildId = "";
    static volatile String pageCode = "";
    static volatile boolean blockDeviceInfo;
    static volatile String logDir;

    private XCrash() {
    }

    public static synchronized int init(Context context, InitParameters params) {
        if (params == null) {
            params = new InitParameters();
        }
        appVersion = params.appVersion == null ? "" : params.appVersion;
        clientId = params.clientId == null ? "" : params.clientId;
        apkBuildId = params.apkBuildId == null ? "" : params.apkBuildId;
        logDir = params.logDir != null ? params.logDir : new File(context.getFilesDir(), "tombstones").getAbsolutePath();
        new File(logDir).mkdirs();
        TombstoneManager.logDir = logDir;
        TombstoneManager.javaLogCountMax = params.javaLogCountMax;
        if (params.enableJavaCrashHandler) {
            JavaCrashHandler.getInstance().initialize(context, params.javaRethrow, params.javaCallback);
        }
        // Always returns 0, whereas xCrash can return nonzero error codes.
        return 0;
    }

    public static void setPageCode(String code) {
        pageCode = code == null ? "" : code;
    }

    public static void setBlockDeviceInfo(boolean block) {
        blockDeviceInfo = block;
    }

    public static class InitParameters {
        String appVersion;
        String clientId;
        String apkBuildId;
        String logDir;
        boolean enableJavaCrashHandler = true;
        boolean javaRethrow = true;
        int javaLogCountMax = 10;
        ICrashCallback2 javaCallback;

        public InitParameters setAppVersion(String v) { appVersion = v; return this; }
        public InitParameters setClientID(String v) { clientId = v; return this; }
        public InitParameters setAPKBuildID(String v) { apkBuildId = v; return this; }
        public InitParameters setLogDir(String v) { logDir = v; return this; }
        public InitParameters setJavaRethrow(boolean v) { javaRethrow = v; return this; }
        public InitParameters setJavaLogCountMax(int v) { javaLogCountMax = v; return this; }
        public InitParameters setJavaDumpAllThreadsWhiteList(String[] v) { return this; }
        public InitParameters setJavaDumpAllThreadsCountMax(int v) { return this; }
        public InitParameters setJavaCallback(ICrashCallback2 v) { javaCallback = v; return this; }
        /**
         * The native and ANR setters do nothing in this stub, unlike xCrash, which also handles
         * native crashes and ANRs.
         */
        public InitParameters setNativeRethrow(boolean v) { return this; }
        public InitParameters setNativeLogCountMax(int v) { return this; }
        public InitParameters setNativeDumpAllThreadsWhiteList(String[] v) { return this; }
        public InitParameters setNativeDumpAllThreadsCountMax(int v) { return this; }
        public InitParameters setNativeCallback(ICrashCallback2 v) { return this; }
        public InitParameters setPlaceholderCountMax(int v) { return this; }
        public InitParameters setPlaceholderSizeKb(int v) { return this; }
        public InitParameters setAnrCheckProcessState(boolean v) { return this; }
        public InitParameters setAnrRethrow(boolean v) { return this; }
        public InitParameters setAnrLogCountMax(int v) { return this; }
        public InitParameters setAnrCallback(ICrashCallback2 v) { return this; }
        public InitParameters setLogFileMaintainDelayMs(int v) { return this; }
        public InitParameters setJavaLogcatEventsLines(int v) { return this; }
        public InitParameters setJavaLogcatSystemLines(int v) { return this; }
        public InitParameters setJavaLogcatMainLines(int v) { return this; }
        public InitParameters setNativeLogcatEventsLines(int v) { return this; }
        public InitParameters setNativeLogcatSystemLines(int v) { return this; }
        public InitParameters setNativeLogcatMainLines(int v) { return this; }
        public InitParameters setAnrLogcatEventsLines(int v) { return this; }
        public InitParameters setAnrLogcatSystemLines(int v) { return this; }
        public InitParameters setAnrLogcatMainLines(int v) { return this; }
        public InitParameters disableJavaCrashHandler() { enableJavaCrashHandler = false; return this; }
        public InitParameters disableNativeCrashHandler() { return this; }
        public InitParameters disableAnrCrashHandler() { return this; }
    }
}
