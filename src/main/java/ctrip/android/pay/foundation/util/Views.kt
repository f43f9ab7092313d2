package ctrip.android.pay.foundation.util

import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder

/**
 * View helpers of the pay screens.
 */
object Views {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(parent: View?, id: Int): T = parent?.findViewById<T>(id) as T

    /**
     * Sets the text and lowers the font size step by step (in px) until it fits maxWidth.
     */
    @JvmStatic
    fun decreaseFontSize(textView: TextView?, text: CharSequence?, step: Int, maxWidth: Int) {
        textView ?: return
        textView.text = text
        if (maxWidth <= 0 || step <= 0 || text.isNullOrEmpty()) return
        var size = textView.textSize
        while (size > step && textView.paint.measureText(text.toString()) > maxWidth) {
            size -= step
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * Sets the text and lowers the font size until the text and a tag of tagWidth fit maxWidth.
     * Returns whether the tag still fits; if not, the text alone is fitted.
     */
    @JvmStatic
    fun decreaseFontSizeV2(textView: TextView?, text: CharSequence?, step: Int, maxWidth: Int, tagWidth: Int): Boolean {
        textView ?: return false
        textView.text = text
        if (maxWidth <= 0 || text.isNullOrEmpty()) return tagWidth <= maxWidth
        val original = textView.textSize
        val minSize = original * 0.75f
        var size = original
        while (size - step >= minSize && textView.paint.measureText(text.toString()) + tagWidth > maxWidth) {
            size -= step.coerceAtLeast(1)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
        if (textView.paint.measureText(text.toString()) + tagWidth <= maxWidth) return true
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, original)
        decreaseFontSize(textView, text, step.coerceAtLeast(1), maxWidth)
        return false
    }

    /**
     * Fades the view out, runs the event (which changes its content) and fades it back in.
     */
    @JvmStatic
    fun diluteAlphaView(view: View?, event: CtripDialogHandleEvent?) {
        if (view == null) {
            event?.callBack()
            return
        }
        view.animate().alpha(0f).setDuration(150).withEndAction {
            event?.callBack()
            view.animate().alpha(1f).setDuration(150).start()
        }.start()
    }

    @JvmStatic
    fun getWindowRealHeight(): Int {
        val context = FoundationContextHolder.getContext() ?: return 0
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun measureTextWidth(textView: TextView?, text: String?): Int {
        if (textView == null || text.isNullOrEmpty()) return 0
        return textView.paint.measureText(text).toInt()
    }

    /**
     * Spins the view (a loading icon) without end.
     */
    @JvmStatic
    fun rotateView(view: View?) {
        view ?: return
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 1000
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
        view.startAnimation(rotate)
    }
}
