package ctrip.business.pic.album.utils;

import android.graphics.BitmapFactory;

/**
 * Reads an image file's pixel size without decoding its pixels.
 */
public class ImageGetMetadataUtil {

    public static class ImageData {
        public int width;
        public int height;
        /** e.g. "image/jpeg"; null when it is no readable image */
        public String mimeType;
    }

    /** The file's width, height and mime type; 0 and null when it is no readable image. */
    public static ImageData getImageMetadata(String path) {
        ImageData data = new ImageData();
        if (path == null) {
            return data;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        data.width = Math.max(options.outWidth, 0);
        data.height = Math.max(options.outHeight, 0);
        data.mimeType = options.outMimeType;
        return data;
    }
}
