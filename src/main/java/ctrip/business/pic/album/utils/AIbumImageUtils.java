package ctrip.business.pic.album.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.business.pic.album.model.CoordinateInfo;
import ctrip.common.util.ImageUtils;

/**
 * Image files of the album: copies within the caller's size limit, thumbnails, file names and
 * where a photo was taken (from its EXIF data or the app's last known location).
 */
public class AIbumImageUtils {

    /**
     * A JPEG copy of the image within maxFileSize bytes; the original when there is no limit
     * (0 or less), when it is already small enough, or when no copy can be written.
     */
    public static String compressImageIfFailReturnOriginImage(String originImagePath, String targetPath, long maxFileSize) {
        if (maxFileSize <= 0 || originImagePath == null || new File(originImagePath).length() <= maxFileSize) {
            return originImagePath;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(originImagePath);
            if (bitmap != null && ImageUtils.saveBitmap2File(bitmap, targetPath, (int) Math.min(maxFileSize, Integer.MAX_VALUE))) {
                return targetPath;
            }
        } catch (Throwable ignore) {
        }
        return originImagePath;
    }

    /** The thumbnail the "im" channel shows: 540 wide for landscape, 300 wide cut to 540 high for portrait. */
    public static String createThumbnail(String imagePath, String thumbnailSavePath) {
        return ImageUtils.createThumbnail(imagePath, thumbnailSavePath);
    }

    /** The name of the file at the end of the path. */
    public static String getOriginalFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /** Where the photo was taken by its EXIF data, or null when it holds none. */
    public static CoordinateInfo getCoordinateFromExif(String path) {
        double[] latLong = readLatLong(path);
        return latLong == null ? null : new CoordinateInfo(latLong[0], latLong[1]);
    }

    /** The photo's EXIF location as {longitude, latitude}; {0, 0} when it holds none. */
    public static double[] getImageLocation(String path) {
        double[] latLong = readLatLong(path);
        return latLong == null ? new double[]{0, 0} : new double[]{latLong[1], latLong[0]};
    }

    /** The app's last known location, as a photo taken now is stamped; null when none is known. */
    public static CoordinateInfo getCurrentLocationCoordinateInfo() {
        double[] latLong = CTMediaToolsExternalApiProvider.getCurrentLocation();
        return latLong == null ? null : new CoordinateInfo(latLong[0], latLong[1]);
    }

    private static double[] readLatLong(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return new ExifInterface(path).getLatLong();
        } catch (Throwable e) {
            return null;
        }
    }
}
