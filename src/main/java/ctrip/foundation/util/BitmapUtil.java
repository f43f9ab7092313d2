package ctrip.foundation.util;

import android.graphics.Bitmap;

/** Bitmap checks. */
public class BitmapUtil {
    private static final int SAMPLES = 16;

    /** true when a grid of sample pixels all have one colour (a blank page), false for null. */
    public static boolean isBitmapPureColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        int first = bitmap.getPixel(0, 0);
        for (int i = 0; i < SAMPLES; i++) {
            for (int j = 0; j < SAMPLES; j++) {
                int x = (bitmap.getWidth() - 1) * i / (SAMPLES - 1);
                int y = (bitmap.getHeight() - 1) * j / (SAMPLES - 1);
                if (bitmap.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
