package ctrip.android.pay.business.view.rolling

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The pay amount: set at once, or rolled from the amount shown before to the new one.
 */
class PayMultiScrollNumber @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        AppCompatTextView(context, attrs, defStyle) {

    private var animator: ValueAnimator? = null

    /** Uses the font at the given assets path; the current font stays when it can't be read. */
    fun setTextFont(assetPath: String) {
        try {
            typeface = Typeface.createFromAsset(context.assets, assetPath)
        } catch (e: Exception) {
            // the asset is missing: keep the current typeface
        }
    }

    /** Shows [number]; with [showAnimation] it rolls there from the amount shown now. */
    fun setNumber(number: String, showAnimation: Boolean) {
        if (showAnimation) setNumber(text?.toString() ?: "", number) else {
            animator?.cancel()
            text = number
        }
    }

    /** Rolls from [from] to [to] over 500 ms; amounts that are no numbers are shown at once. */
    fun setNumber(from: String?, to: String) {
        animator?.cancel()
        val start = from?.toBigDecimalOrNull()
        val end = to.toBigDecimalOrNull()
        if (start == null || end == null || start == end) {
            text = to
            return
        }
        val scale = maxOf(start.scale(), end.scale(), 0)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener {
                val fraction = BigDecimal((it.animatedValue as Float).toDouble())
                val value = start + (end - start) * fraction
                text = if (it.animatedFraction >= 1f) to else value.setScale(scale, RoundingMode.HALF_UP).toPlainString()
            }
            start()
        }
    }
}
