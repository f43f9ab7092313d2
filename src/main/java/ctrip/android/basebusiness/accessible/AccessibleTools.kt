/*
 * Extension helpers that cap TextView font sizes with a multiplier, and do nothing unless
 * CTAccessibleManger reports dynamic font support. The public setters first set a base size and
 * then call the private TextView overload. That overload shrinks the already font-scaled pixel
 * size so it never exceeds multiplier times the base. The View overload can walk a ViewGroup tree
 * to reach every TextView under it. findFistAccessibleContextWrapper walks ContextWrapper base
 * contexts to find the wrapper that getAccessibleContext made.
 */
package ctrip.android.basebusiness.accessible

import android.content.Context
import android.content.ContextWrapper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import ctrip.android.basebusiness.accessible.CTAccessibleManger.TAG
import ctrip.foundation.util.LogUtil

/**
 * Sets the size in sp so the system fontScale is applied first, and then caps it with the
 * multiplier.
 */
fun TextView.setTextSizeWithMultiplier(textSize: Float, multiplier: Float) {
    if (!CTAccessibleManger.isDynamicTypeFontSupported()) return
    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    setMaxFontSizeMultiplier(multiplier)
}

fun TextView.setTextSizeWithMultiplier(@DimenRes sizeRes: Int, multiplier: Float) {
    if (!CTAccessibleManger.isDynamicTypeFontSupported()) return
    try {
        // The dimension is read in pixels and already includes fontScale when it is declared in
        // sp; a missing resource throws, and the error is only logged.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimensionPixelSize(sizeRes).toFloat())
        setMaxFontSizeMultiplier(multiplier)
    } catch (e: Exception) {
        LogUtil.e(TAG, "setTextSizeWithMultiplier 失败：${e.message}")
    }
}

fun View.setMaxFontSizeMultiplier(multiplier: Float, traversal: Boolean = false) {
    if (!CTAccessibleManger.isDynamicTypeFontSupported()) return
    try {
        when {
            this is TextView -> this.setMaxFontSizeMultiplier(multiplier)
            // A view that is neither a TextView nor a ViewGroup, or a ViewGroup without traversal,
            // is left unchanged; children are visited with traversal forced on, so the whole
            // subtree is reached.
            traversal && this is ViewGroup -> {
                for (i in 0 until this.childCount) {
                    val child = this.getChildAt(i)
                    child.setMaxFontSizeMultiplier(multiplier, true)
                }
            }
        }
    } catch (e: Exception) {
        LogUtil.e(TAG, "setMaxFontSizeMultiplier 失败：${e.message}")
    }
}

fun findFistAccessibleContextWrapper(context: Context): AccessibleContextWrapper? {
    return when {
        context is AccessibleContextWrapper -> context
        // Recurses through baseContext until it meets the marker wrapper or reaches a non-wrapper
        // Context, which yields null.
        context is ContextWrapper -> findFistAccessibleContextWrapper(context.baseContext)
        else -> null
    }
}

/**
 * 计算指定sp在当前DisplayMetrics下相对于density和fontScale的换算系数
 */
private fun calcApi34FontConverterFactor(
    metrics: DisplayMetrics, fontScale: Float, textSP: Float = 20F
): Float {
    val tempPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSP, metrics)
    // With linear sp scaling, px equals sp × density × fontScale, so the factor is 1.0; any other
    // value reflects nonlinear font scaling.
    val tempScaleFactor = tempPX / textSP / metrics.density / fontScale
    LogUtil.e(TAG, "获取到的sp：$textSP  页面factor：$tempScaleFactor")
    return tempScaleFactor
}

private fun TextView.setMaxFontSizeMultiplier(multiplier: Float) {
    val pageFactor = this.resources.configuration.fontScale
    when {
        // 系统字体因子或设定倍数不在生效区间时不处理
        pageFactor <= 1.0f || multiplier <= 1.0f || multiplier >= pageFactor -> return
        else -> {
            // textSize already includes pageFactor, so dividing by it removes that scale and
            // multiplying applies the cap: 40px at fontScale 2.0 with multiplier 1.5 becomes 40 ×
            // 1.5 / 2.0 = 30px.
            val pxSize = this.textSize * multiplier / pageFactor
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize)
            LogUtil.e(TAG, "页面系数：$pageFactor 设置的px：$pxSize")
        }
    }
}
