package ctrip.base.ui.videoeditor.videocompress;

import java.io.File;

public class VideoCompressUtil {

    /**
     * Deletes a file, or a folder with its content; a missing one is left alone.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
