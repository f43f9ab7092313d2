/*
 * Helpers for the downloader's local files. close ignores a null argument and any IOException.
 * createFixedLengthFile makes the parent folders, opens the file in "rw" mode (which creates it if
 * absent) and sets its length. An existing longer file is cut down to that length.
 */
package ctrip.business.filedownloader.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import ctrip.business.filedownloader.DownloadException;
import ctrip.business.filedownloader.LocalFileException;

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
    public static void createFixedLengthFile(File file, long length) throws LocalFileException {
        // The result of mkdirs is not checked. If the folder cannot be made, opening the file
        // fails below.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        } catch (IOException e) {
            // Any IOException becomes CREATE_FILE_FAILED, with the path and the original message.
            throw new LocalFileException(DownloadException.CREATE_FILE_FAILED, "create " + file + " failed: " + e.getMessage());
        }
    }
}
