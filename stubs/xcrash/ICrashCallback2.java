// Stand-in for the vendor fork of iQIYI xCrash (xcrash.ICrashCallback2): the public xCrash 3.1.0
// on Maven Central lacks the fork's members the app calls (ICrashCallback2, setPageCode,
// setClientID, setAPKBuildID, setBlockDeviceInfo, a public JavaCrashHandler). This stand-in
// captures Java crashes into xCrash-format tombstone files; native and ANR capture need the
// native library and are not rebuilt.
package xcrash;

public interface ICrashCallback2 {
    void onCrash(String logPath, String emergency) throws Exception;

    void onCrash(String logPath, String emergency, boolean isNativeCrash, boolean isANR);
}
