package ctrip.android.pay.business.utils

import android.content.Context
import android.graphics.Rect
import android.view.View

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

    /** Whether the view is (partly) hidden: the part of it visible on screen is shorter than the view. */
    @JvmStatic
    fun isViewCovered(view: View?): Boolean {
        if (view == null || !view.isShown) return false
        val rect = Rect()
        return !view.getGlobalVisibleRect(rect) || rect.height() < view.height
    }
}
