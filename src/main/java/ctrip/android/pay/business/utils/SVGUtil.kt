package ctrip.android.pay.business.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import ctrip.android.basebusiness.ui.svg.SVGImageView

/**
 * SVG icon helpers.
 */
object SVGUtil {

    /**
     * Gives an SVG icon a pressed state: the pressed colour and picture while a finger is down on
     * it, the normal ones otherwise. Clicks still reach the view's click listener.
     */
    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setColorSelector(context: Context?, view: View?, pressedColorRes: Int, pressedSvgRes: Int, normalColorRes: Int, normalSvgRes: Int) {
        val svg = view as? SVGImageView ?: return
        context ?: return
        fun show(pressed: Boolean) {
            svg.setSvgPaintColor(ContextCompat.getColor(context, if (pressed) pressedColorRes else normalColorRes))
            svg.setSvgSrc(if (pressed) pressedSvgRes else normalSvgRes, context)
        }
        show(false)
        svg.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> show(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> show(false)
            }
            false
        }
    }
}
