/*
 * Inflates a payment toast with an SVG image, a tip line and a row of point views, and loops a
 * single white highlight along that row. startAnimation stops any pending step, puts the highlight
 * on the first point and posts a runnable on the SVG image view every DURATION ms; stopAnimation
 * removes that runnable. The point count is read once at inflation, so points added to the
 * container later are not cycled.
 */
package ctrip.android.pay.foundation.dialog.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.R

class PayTripPayToastStyleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var animationSVGImg: SVGImageView?
    private val tipText: TextView
    private val llPointContainer: LinearLayout?
    private val DURATION = 600L
    /**
     * Grows on every step and is reduced modulo pointCount only when choosing a child.
     */
    private var currentIndex = 0
    /**
     * Stays -1 when the container is missing, which keeps startAnimation from posting anything.
     */
    private var pointCount = -1
    private var runnable: Runnable? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.pay_trip_pay_toast_layout, this)
        animationSVGImg = findViewById(R.id.pay_animation_svg_image)
        tipText = findViewById(R.id.pay_tip_text)
        llPointContainer = findViewById(R.id.ll_point_container)
        pointCount = llPointContainer?.childCount ?: -1
    }

    fun startAnimation() {
        stopAnimation()
        // Moves the highlighted point to the next one every DURATION ms
        runnable = object : Runnable {
            override fun run() {
                // With pointCount 3 and currentIndex 2, child 2 turns grey, the index becomes 3
                // and child 0 turns white, so the highlight wraps to the start.
                llPointContainer?.getChildAt(currentIndex % pointCount)?.setBackgroundResource(
                    R.drawable.pay_circle_point_grey_shape)
                currentIndex++
                llPointContainer?.getChildAt(currentIndex % pointCount)?.setBackgroundResource(
                    R.drawable.pay_circle_point_white_shape)
                animationSVGImg?.removeCallbacks(null)
                runnable?.apply {
                    // Reposts itself, so the loop runs until stopAnimation removes the callback or
                    // the image view is detached.
                    animationSVGImg?.postDelayed(this, DURATION)
                }
            }

        }
        // Guards the modulo and the posting; with no points the runnable is built but never
        // started.
        if (pointCount > 0) {
            // Greys the point left white by an earlier run before resetting, so a restart never
            // shows two white points.
            llPointContainer?.getChildAt(currentIndex % pointCount)?.setBackgroundResource(
                R.drawable.pay_circle_point_grey_shape)
            currentIndex = 0
            llPointContainer?.getChildAt(currentIndex)?.setBackgroundResource(
                R.drawable.pay_circle_point_white_shape)
            animationSVGImg?.postDelayed(runnable, DURATION)
        }
    }

    fun stopAnimation() {
        // Removes only the pending step; the point last highlighted stays white.
        animationSVGImg?.removeCallbacks(runnable)
    }

    fun setSVGImageView(svgSrc: Int) {
        animationSVGImg?.setSvgPaintColor(context.resources.getColor(R.color.white))
        animationSVGImg?.setSvgSrc(svgSrc, context)
    }

    fun setText(text: CharSequence) {
        if (text.isBlank()) {
            tipText.visibility = View.GONE
        } else {
            tipText.visibility = View.VISIBLE
            tipText.text = text
        }
    }

}
