/*
 * Builds file paths for camera photos: a Pictures album directory for copies shown in the system
 * gallery, a timestamped name for those copies, and a UUID-named file under the temporary media
 * directory for the camera's own output. Both directory helpers create their folder when it is
 * missing and return a path ending in a separator, so a file name can be appended directly.
 */
package ctrip.business.pic.album.camera;

import android.os.Build;
import android.os.Environment;

import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;

import java.io.File;
import java.util.UUID;

public class CameraPhotoUtil {
    public static String CAMERA_ALBUM_NAME = "trip_image";

    /**
     * 系统相册路径
     */
    public static String getPhotoSystemAlbumDirPath() {
        String pictures;
        // From API 29 the path is relative and starts with the Pictures directory name; older
        // versions get an absolute path under the public Pictures directory.
        if (Build.VERSION.SDK_INT >= 29) {
            pictures = Environment.DIRECTORY_PICTURES + File.separator + CAMERA_ALBUM_NAME + File.separator;
        } else {
            pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + File.separator + "trip_image" + File.separator;
        }
        // A failure while creating the directory is swallowed, and the path is returned anyway.
        try {
            File file = new File(pictures);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception ignore) {
        }
        return pictures;
    }


    public static String createNewSystemAlbumPhotoName() {
        // Millisecond precision, e.g. trip_image_1700000000000.jpg; two calls in the same
        // millisecond produce the same name.
        String imageName = "trip_image_" + System.currentTimeMillis() + ".jpg";
        return imageName;
    }


    public static String createNewPrivateImagePath() {
        // The random UUID gives each capture its own file in the private Camera folder.
        return getPrivateCameraImageDirPath() + "image_" + UUID.randomUUID() + ".jpg";
    }

    private static String getPrivateCameraImageDirPath() {
        String dirPath = CTMediaToolsFileStorageManagerUtil.getTempMediaPath() + "Camera" + File.separator;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }
}
