package ctrip.business.pic.album.utils;

import android.graphics.BitmapFactory;

/**
 * Reads an image file's pixel size without decoding its pixels.
 */
public class ImageGetMetadataUtil {

    public static class ImageData {
        public int width;
        public int height;
    }

    /** The file's width and height; 0 when it is no readable image. */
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
        return data;
    }
}
