package ctrip.business.pic.album.utils;

import android.content.Context;

/**
 * dp to px for the album's views.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
