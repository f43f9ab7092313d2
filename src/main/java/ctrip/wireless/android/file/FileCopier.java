/*
 * Declares static native operations, implemented in library ctz, that copy or check files and
 * folders; each takes source and destination paths and returns a Result.
 */
package ctrip.wireless.android.file;

import java.util.List;

public class FileCopier {

    static {
        // Loading here binds the natives before any first call; if the library is missing, class
        // initialization fails.
        System.loadLibrary("ctz");
    }

    public static native Result checkFolderCopyResult(String src, String dst, List<String> ignoreFiles);

    public static native Result copyFileSendfile(String src, String dst);

    public static native Result copyFolderSendfile(String src, String dst, List<String> ignoreFiles);

    public static native Result copyFileSplice(String src, String dst);

    public static native Result copyFolderSplice(String src, String dst, List<String> ignoreFiles);

}
