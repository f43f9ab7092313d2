package ctrip.common.util;

import androidx.exifinterface.media.ExifInterface;

import ctrip.foundation.util.LogUtil;

/** Writes EXIF data into photos the app takes. */
public class ExifHelper {

    /** Stores where the photo was taken; a photo that can't be opened is left as it is. */
    public static void saveLatLngIntoExif(String path, double latitude, double longitude) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setLatLong(latitude, longitude);
            exif.saveAttributes();
        } catch (Exception e) {
            LogUtil.e("ExifHelper", "saveLatLngIntoExif", e);
        }
    }
}
