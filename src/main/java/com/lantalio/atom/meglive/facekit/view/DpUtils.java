/*
 * Converts dp to pixels, rounding to the nearest: 10 dp at density 2.75 gives 27.5 + 0.5, cast to
 * 28.
 */
package com.lantalio.atom.meglive.facekit.view;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
