package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Pixel scan of H5 and CRN pages: the decor view is drawn into a bitmap, sampled on a grid, and
 * the page counts as rendered once enough samples differ from the background colour.
 */
class UIWatchExecutor {
    private static final long SCAN_INTERVAL_MS = 300;

    void start(final Activity activity) {
        final int code = activity.hashCode();
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Stops once the page was reported (success, time-out or leave).
                if (!Watch.isWatching(activity)) {
                    return;
                }
                WatchEntry entry = Watch.getInstance().getCurrentEntry(code);
                if (entry == null) {
                    return;
                }
                Watch.getInstance().addCheckTimes(code);
                View decor = activity.getWindow().getDecorView();
                if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(bitmap));
                    boolean rendered = CTUIWatchUtil.pixelReCheck(bitmap, entry.getEdgeIgnoreTop(), entry.getEdgeIgnoreBottom(), entry);
                    bitmap.recycle();
                    if (rendered) {
                        entry.setTtiCheckEndTime(System.currentTimeMillis());
                        Watch.getInstance().log(code);
                        return;
                    }
                }
                ThreadUtils.postDelayed(this, SCAN_INTERVAL_MS);
            }
        });
    }

    /**
     * Samples a columns x rows grid of the bitmap, leaving out the top and bottom fractions.
     */
    static int[] collectPixelV2(Bitmap bitmap, int columns, int rows, float topIgnore, float bottomIgnore) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = (int) (height * topIgnore);
        int bottom = height - (int) (height * bottomIgnore);
        if (width <= 0 || bottom <= top) {
            return new int[0];
        }
        int[] pixels = new int[columns * rows];
        for (int r = 0; r < rows; r++) {
            int y = top + (int) ((bottom - top) * (r + 0.5f) / rows);
            for (int c = 0; c < columns; c++) {
                int x = (int) (width * (c + 0.5f) / columns);
                pixels[r * columns + c] = bitmap.getPixel(x, y);
            }
        }
        return pixels;
    }

    /**
     * True (content shown) when at least minPix samples differ from the most frequent colour and
     * they show at least detectPix distinct colours. The count and area are kept on the entry.
     */
    static boolean planD(int[] pixels, int minPix, int detectPix, WatchEntry entry) {
        if (pixels == null || pixels.length == 0) {
            return false;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        int background = pixels[0];
        int backgroundCount = 0;
        for (int pixel : pixels) {
            Integer n = counts.get(pixel);
            int count = n == null ? 1 : n + 1;
            counts.put(pixel, count);
            if (count > backgroundCount) {
                backgroundCount = count;
                background = pixel;
            }
        }
        int contentPix = pixels.length - backgroundCount;
        int contentColours = counts.size() - 1;
        if (entry != null) {
            entry.setPixelReCheckPixCount(contentPix);
            entry.setDetectPixAreaPercent(contentPix * 100.0 / pixels.length);
        }
        return contentPix >= minPix && contentColours >= Math.min(detectPix, contentPix);
    }

    /**
     * The class name of the page that owns the view, "" when none is found.
     */
    static String getExceptionPageName(View view) {
        if (view == null) {
            return "";
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context.getClass().getName();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return "";
    }
}
