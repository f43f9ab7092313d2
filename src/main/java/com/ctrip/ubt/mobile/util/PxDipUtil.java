/*
 * Converts between pixels and density-independent pixels, using the display density of the
 * context's resources.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;

/** Pixel/dip conversion. */
public class PxDipUtil {
    public static float getDesity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to the nearest whole number. For example, 31 px at
        // density 2.0 gives 15.5 + 0.5, which becomes 16.
        return (int) (px / getDesity(context) + 0.5f);
    }
}
