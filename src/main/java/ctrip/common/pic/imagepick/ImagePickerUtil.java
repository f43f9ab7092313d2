package ctrip.common.pic.imagepick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import ctrip.common.util.ImageUtils;

/**
 * Image files of the picker: thumbnails, upload copies within a size limit, and photos turned
 * upright by their EXIF orientation.
 */
public class ImagePickerUtil {

    /** Widest side an upload copy keeps, in pixels. */
    private static final int MAX_UPLOAD_PIXEL = 1280;

    /**
     * Turns a decoded photo upright by the orientation its file stores; other photos come back
     * as they are.
     */
    public static Bitmap redressRotate(Bitmap bitmap, String imagePath) {
        if (bitmap == null || imagePath == null) {
            return bitmap;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            return bitmap;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * An upright thumbnail whose longer side is about maxPixel; the source path when it cannot
     * be written.
     */
    public static String createThumbnail(String srcImageFilePath, String thumbnailSavePath, int maxPixel) {
        BitmapFactory.Options options = ImageUtils.getImageOpts(srcImageFilePath);
        int scale = Math.max(options.outWidth, options.outHeight) / Math.max(maxPixel, 1);
        options.inSampleSize = Math.max(scale, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcImageFilePath, options);
        if (bitmap != null && ImageUtils.saveBitmap2File(redressRotate(bitmap, srcImageFilePath), thumbnailSavePath, ImageUtils.DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return thumbnailSavePath;
        }
        return srcImageFilePath;
    }

    /**
     * A JPEG copy at most 1280 pixels wide and, as far as quality steps allow, maxFileSize bytes
     * (200 KB when not positive), turned upright when asked; null when it cannot be written.
     */
    public static String compressImageByScaleSize(String srcImageFilePath, String targetFilePath, int maxFileSize, boolean redressRotate) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcImageFilePath);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > MAX_UPLOAD_PIXEL) {
            float scale = (float) MAX_UPLOAD_PIXEL / bitmap.getWidth();
            bitmap = ImageUtils.resizeBitmapPixel(bitmap, 0, 0, scale, scale);
        }
        if (redressRotate) {
            bitmap = redressRotate(bitmap, srcImageFilePath);
        }
        return ImageUtils.saveBitmap2File(bitmap, targetFilePath, maxFileSize) ? targetFilePath : null;
    }

    /**
     * As above; with keepExif the copy also keeps the source's EXIF tags (date, place, camera), the
     * orientation reset to normal when the pixels were turned upright.
     */
    public static String compressImageByScaleSize(String srcImageFilePath, String targetFilePath, int maxFileSize, boolean keepExif, boolean redressRotate) {
        String result = compressImageByScaleSize(srcImageFilePath, targetFilePath, maxFileSize, redressRotate);
        if (result != null && keepExif) {
            try {
                ExifInterface source = new ExifInterface(srcImageFilePath);
                ExifInterface target = new ExifInterface(result);
                for (String tag : new String[]{ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
                        ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_ORIENTATION}) {
                    String value = source.getAttribute(tag);
                    if (value != null) {
                        target.setAttribute(tag, value);
                    }
                }
                if (redressRotate) {
                    target.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                }
                target.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** An upright copy within maxFileSize bytes, as H5 pages receive a chosen photo. */
    public static String createScaleImage(String srcImageFilePath, String targetFilePath, int maxFileSize) {
        return compressImageByScaleSize(srcImageFilePath, targetFilePath, maxFileSize, true);
    }
}
