package ctrip.android.pay.business.utils

import android.content.Context

/**
 * Screen measures the pay sheets fit themselves to.
 */
object UIUtils {
    /** The screen height in dp (667 and below counts as a small screen); 0 without a context. */
    @JvmStatic
    fun getSreenHeight(context: Context?): Int {
        val metrics = context?.resources?.displayMetrics ?: return 0
        return (metrics.heightPixels / metrics.density).toInt()
    }
}
