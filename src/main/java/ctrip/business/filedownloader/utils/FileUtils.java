package ctrip.business.filedownloader.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** File helpers of the downloader. */
public final class FileUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** makes the file exactly length bytes long, so ranges can be written in place */
    public static void createFixedLengthFile(File file, long length) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }
}
