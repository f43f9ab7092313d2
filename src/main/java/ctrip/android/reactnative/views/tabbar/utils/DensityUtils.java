/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10dp at density 2.75
 * gives 27.5 + 0.5, which is 28.
 */
package ctrip.android.reactnative.views.tabbar.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
