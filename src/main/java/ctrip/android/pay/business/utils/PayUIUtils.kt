/*
 * Computes pixel heights for half-screen payment layouts from a window height, either by
 * subtracting fixed dimension resources or by taking a fixed fraction. The methods keep no state
 * and do not depend on one another. getHalfScreenContentViewMaxHeight gives the measured content
 * height as one possible input.
 */
package ctrip.android.pay.business.utils

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

object PayUIUtils {

    fun getHalfScreenContentViewMaxHeight(activity: Activity?): Int {
        // Returns 0 when the activity is null or the content view is not a FrameLayout. Before
        // layout has measured the view, the measured height is also 0.
        return activity?.findViewById<View>(android.R.id.content)?.let {
            (it as? FrameLayout)?.measuredHeight
        } ?: 0
    }

    /**
     * 计算ScrollView的高度
     *
     * @param windowHeight 屏幕剩余高度
     * @return ScrollView最大高度
     */
    fun calculateScrollViewHeight(windowHeight: Int, isNeedBottom: Boolean = false): Int {
        // ContentScrollView最大高度：
        // 屏幕高度-(标题高度50+48+15+ContentScrollView的MarginBottom 20+44)
        // 屏幕高度-(标题高度50+ContentScrollView的MarginBottom 20+44)
        val paddingTop = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_50)
        // The dimensions are converted to pixels, so every result depends on screen density.
        val paddingBottom = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
        // With isNeedBottom, 48 + 15 + 20 dp is reserved at the bottom; otherwise only 20 dp. At
        // density 1 with a window of 800, this gives 800-50-83-44=623 or 800-50-20-44=686. Small
        // windows can give a negative result.
        val paddingTopBottom = if (isNeedBottom) {
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48) + PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15) + paddingBottom
        } else paddingBottom
        return windowHeight - paddingTop - paddingTopBottom - PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)
    }

    /**
     * 计算HalfScreenFragment的高度
     *
     * @return height
     */
    fun calculateHalfScreenFragmentHeight(windowHeight: Int, currentHeight: Int?): Int {
        // Window height minus 44 dp is used only when it is positive and smaller than
        // currentHeight. With 556 left, currentHeight 700 gives 556 and 500 gives 500. A null
        // currentHeight gives 0.
        return windowHeight.minus(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)).let {
            if (it < (currentHeight ?: 0) && it > 0) it else (currentHeight ?: 0)
        }
    }

    /**
     * 计算HalfScreenView的高度
     * 为72%屏幕高度
     *
     * @param windowHeight 屏幕高度
     * @return height
     */
    fun calculateHalfScreenViewHeight(windowHeight: Int): Int {
        // Truncates toward zero, so a window of 1001 gives 720.
        return (windowHeight.toDouble() * 0.72).toInt()
    }

    /**
     * 计算HalfScreenView的最大高度
     * 最高为95%屏幕高度
     *
     * @param windowHeight 屏幕高度
     * @return height
     */
    fun calculateMaxHalfScreenViewHeight(windowHeight: Int): Int {
        // A window of 1001 gives 950.95, truncated to 950.
        return (windowHeight.toDouble() * 0.95).toInt()
    }

    /**
     * 计算HalfScreenView的最小高度
     * 最低40%屏幕高度
     *
     * @param windowHeight 屏幕高度
     * @return height
     */
    fun calculateMinHalfScreenViewHeight(windowHeight: Int): Int {
        // A window of 1001 gives 400.4, truncated to 400.
        return (windowHeight.toDouble() * 0.4).toInt()
    }
}
