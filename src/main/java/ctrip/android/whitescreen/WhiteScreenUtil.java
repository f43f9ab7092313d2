package ctrip.android.whitescreen;

/**
 * White-screen test of a screenshot given as ARGB pixels (width x height, row by row).
 */
public class WhiteScreenUtil {

    /**
     * Share of the scanned pixels that may differ from the background before the page counts as
     * drawn.
     */
    private static final float CONTENT_RATIO = 0.01f;

    /**
     * True when, leaving out the top fraction (top) and the bottom fraction (span) of the rows,
     * almost every pixel has the page's most frequent colour. scale is the screenshot's scale
     * down and only widens the tolerance for small shots.
     */
    public static boolean isWhiteScreen(int[] rgb, int width, int height, float top, float span, float scale) {
        if (rgb == null || width <= 0 || height <= 0) {
            return true;
        }
        int rows = Math.min(height, rgb.length / width);
        int start = (int) (rows * top);
        int end = rows - (int) (rows * span);
        if (end <= start) {
            return true;
        }
        java.util.HashMap<Integer, Integer> counts = new java.util.HashMap<>();
        int max = 0;
        int total = 0;
        for (int y = start; y < end; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rgb[y * width + x];
                Integer n = counts.get(pixel);
                int count = n == null ? 1 : n + 1;
                counts.put(pixel, count);
                max = Math.max(max, count);
                total++;
            }
        }
        float ratio = scale > 0 && scale < 1 ? CONTENT_RATIO / scale : CONTENT_RATIO;
        return total - max <= total * ratio;
    }
}
