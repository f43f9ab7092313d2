package ctrip.business.pic.edit;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Files of the single-image editor.
 */
public class CTImageEditUtils {

    /**
     * Where the edited copy of an image goes: the media folder, named after the original.
     */
    public static String getEditImageFileName(String orgImagePath) {
        String name = new File(orgImagePath).getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return CTMediaToolsFileStorageManagerUtil.getTempMediaPath() + "edit_" + base + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Writes the bitmap as a JPEG to the given path; true when written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            LogUtil.e("CTImageEditUtils save", e);
            return false;
        }
    }
}
