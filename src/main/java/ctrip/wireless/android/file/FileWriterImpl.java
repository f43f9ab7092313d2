/*
 * Exposes static native file-writing calls from library ctz, loaded at class initialization, each
 * returning a Result.
 */
package ctrip.wireless.android.file;

public class FileWriterImpl {

    static {
        System.loadLibrary("ctz");
    }

    public static native Result create(String path);

    public static native Result write(long ptr, byte[] data, int size);

    public static native Result write(String path, byte[] data);

    public static native Result close(long ptr);
}
