/*
 * Writes one byte array per file name into the window_image folder of the app's files directory.
 */
package ctrip.android.service.upload;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.foundation.FoundationContextHolder;

/** Keeps window images that could not be uploaded, under files/window_image. */
public class CTCurrentWindowLocalFileManager {
    public static boolean saveBytesToDiskByFileName(byte[] data, String fileName) {
        if (data == null || fileName == null) return false;
        // Needs a context in FoundationContextHolder; the folder is created when missing.
        File dir = new File(FoundationContextHolder.getContext().getFilesDir(), "window_image");
        dir.mkdirs();
        // A file of the same name is overwritten, and any write error returns false instead of
        // throwing.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
