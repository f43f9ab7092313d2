/*
 * Applies a patch file to a source file through the native library, which is loaded when the class
 * initializes.
 */
package ctrip.wireless.android.hdifflib;

/**
 * hdiff java wrapper
 */
public class HPatch {
    static {
        System.loadLibrary("hdifflib");
    }

    public static int patch(String path, String dst, String patch) {
        if (path == null || patch == null || dst == null) {
            // -1 is returned when any of the three paths is null, before native code runs.
            return -1;
        }

        boolean isPathEqualsDst = path.equals(dst);
        String output;
        // When source and destination are the same path, output goes to dst plus ".tmp", and
        // inPlace is passed as true.
        if (isPathEqualsDst) {
            output = dst + ".tmp";
        } else {
            output = dst;
        }

        // outFileSize is passed as -1, and the native status is returned unchanged.
        int ret = patch(path, patch, output, -1, isPathEqualsDst);
        return ret;
    }

    public static native int patch(String path, String patch, String dst, long outFileSize, boolean inPlace);
}
