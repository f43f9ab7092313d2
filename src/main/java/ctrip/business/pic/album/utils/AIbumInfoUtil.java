package ctrip.business.pic.album.utils;

import android.os.Build;

import java.util.Locale;

import ctrip.business.pic.album.model.ImageInfo;

/**
 * File-type rules of the album: which images it shows and edits, and GIFs.
 */
public class AIbumInfoUtil {

    /** Before Android 10 the album reads files by path; from 10 on, through MediaStore URIs. */
    public static boolean beforeAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** The file's extension in lower case without the dot, or "" when it has none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isGif(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        return "image/gif".equalsIgnoreCase(imageInfo.imageType) || "gif".equals(getFileSuffix(imageInfo.allPath));
    }

    /** Images the album can decode and edit: JPEG, PNG, WebP, HEIC/HEIF and BMP. */
    public static boolean isSupportImg(String path) {
        String suffix = getFileSuffix(path);
        return suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png") || suffix.equals("webp")
                || suffix.equals("heic") || suffix.equals("heif") || suffix.equals("bmp");
    }
}
