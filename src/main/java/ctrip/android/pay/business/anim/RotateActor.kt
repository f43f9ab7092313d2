/*
 * Shows a spinning SVG icon in place of a view while work is in progress. start() finds the
 * container (the attached view itself if it is a ViewGroup, otherwise its parent), hides the
 * attached view when it is not that container, adds the icon and starts a rotation. end() undoes
 * both steps. The icon and the hidden view are the only state shared between the two calls.
 * Subclasses can change the icon's layout params and adjust the container's size before the icon
 * is added.
 */
package ctrip.android.pay.business.anim

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * A spinning loading icon added to the attached container (or to the attached view's parent).
 * The view the actor is attached to is hidden while it spins and shown again on end.
 */
open class RotateActor : ViewActor() {
    private var svgRes = R.raw.pay_take_spend_stage_loading
    private var svgColor = Color.WHITE
    private var rotateView: SVGImageView? = null
    private var hiddenView: View? = null

    /**
     * Null when the reference is gone or the parent is not a ViewGroup; in that case start()
     * returns without doing anything.
     */
    val viewGroup: ViewGroup?
        get() {
            val view = viewRef?.get()
            return view as? ViewGroup ?: view?.parent as? ViewGroup
        }

    fun setRotateSvg(rawRes: Int, color: Int) {
        svgRes = rawRes
        svgColor = color
    }

    override fun isAttached(): Boolean = viewRef?.get() != null

    open fun generateLayoutParams(size: Int): ViewGroup.LayoutParams? {
        val params = FrameLayout.LayoutParams(size, size)
        params.gravity = Gravity.CENTER
        return params
    }

    open fun setViewGroupSizeOnLoading(vg: ViewGroup) {}

    override fun start() {
        val vg = viewGroup ?: return
        // Clears any earlier icon first, so calling start twice does not leave two icons spinning
        // or lose the view hidden the first time.
        end()
        val view = viewRef?.get()
        // The view is hidden only when the icon goes into its parent; hiding a container view
        // would hide the icon along with it.
        if (view != null && view !== vg) {
            view.visibility = View.INVISIBLE
            hiddenView = view
        }
        setViewGroupSizeOnLoading(vg)
        val icon = SVGImageView(vg.context)
        icon.setSvgPaintColor(svgColor)
        icon.setSvgSrc(svgRes, vg.context)
        val size = ViewUtil.dp2px(20f)
        val params = generateLayoutParams(size)
        // A subclass returning null params leaves the container to use its default layout params.
        if (params != null) vg.addView(icon, params) else vg.addView(icon)
        // One full turn about the icon's centre every 800 ms, at constant speed, repeated until
        // end() clears it.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 800
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
        icon.startAnimation(rotate)
        rotateView = icon
    }

    override fun end() {
        rotateView?.let {
            it.clearAnimation()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        rotateView = null
        // Shows again only the view that start() hid; a container that was never hidden stays
        // untouched.
        hiddenView?.visibility = View.VISIBLE
        hiddenView = null
    }
}
