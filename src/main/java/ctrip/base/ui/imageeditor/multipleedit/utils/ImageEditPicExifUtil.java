package ctrip.base.ui.imageeditor.multipleedit.utils;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import ctrip.base.ui.imageeditor.multipleedit.model.Coordinate;

/**
 * Reads and writes the GPS place of a JPEG's EXIF.
 */
public class ImageEditPicExifUtil {

    /**
     * The photo's place, or null when the file has none or cannot be read.
     */
    public static Coordinate getPhotoLocation(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            double[] latLong = new ExifInterface(path).getLatLong();
            if (latLong == null) {
                return null;
            }
            return new Coordinate(latLong[1], latLong[0]);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveLatLngIntoExif(String path, double latitude, double longitude) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.setLatLong(latitude, longitude);
            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
