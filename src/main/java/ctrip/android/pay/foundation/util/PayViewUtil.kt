/*
 * Extensions for Android views that add a click guard, margin and size properties, and dp-to-pixel
 * conversion, plus an object that exposes the same operations as static calls for Java. The margin
 * properties read and write the view's MarginLayoutParams, and their setters assign the params
 * back so the view lays out again.
 */
package ctrip.android.pay.foundation.util

import android.view.View
import android.view.ViewGroup
import ctrip.foundation.util.DeviceUtil

// Sets a click listener on the given view that ignores fast double clicks
fun View.setExtendOnClickListener(view: View, listener: View.OnClickListener) {
    // The listener goes on the view argument, not on the receiver. Each click first asks
    // CheckDoubleClick and is dropped when that reports a fast repeat.
    view.setOnClickListener { view ->
        if (CheckDoubleClick.isFastDoubleClick()) {
            return@setOnClickListener
        }
        listener.onClick(view)
    }
}

var View.leftMargin: Int
    get() {
        // This expects MarginLayoutParams; with other or null layoutParams the cast throws.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.leftMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = value
        // Assigning the params back, rather than only changing them, makes the view request a new
        // layout.
        layoutParams = params
    }

var View.topMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.topMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = value
        layoutParams = params
    }

var View.rightMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.rightMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = value
        layoutParams = params
    }

var View.bottomMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.bottomMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = value
        layoutParams = params
    }

var View.size: Pair<Int, Int>
    get() {
        // A safe cast, so a view without MarginLayoutParams reads as 0 to 0; MATCH_PARENT and
        // WRAP_CONTENT come back as their negative constants.
        val width = (layoutParams as? ViewGroup.MarginLayoutParams)?.width ?: 0
        val height = (layoutParams as? ViewGroup.MarginLayoutParams)?.height ?: 0
        return width to height
    }
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.width = value.first
        (layoutParams as? ViewGroup.MarginLayoutParams)?.height = value.second
    }

/**
 * 方法描述：Int 扩展方法，Int类型的dp转成 px
 * @return: int
 *
 */
fun Int.dip2Pixel(): Int {
    // Widening to Float lets the Int and Float overloads share DeviceUtil.getPixelFromDip.
    return DeviceUtil.getPixelFromDip(this.toFloat());
}

/**
 * The helpers above in call form, for the callers that write PayViewUtil.x(view, ...).
 */
object PayViewUtil {
    @JvmStatic
    fun dip2Pixel(dip: Int): Int = dip.dip2Pixel()

    @JvmStatic
    fun dip2Pixel(dip: Float): Int = DeviceUtil.getPixelFromDip(dip)

    @JvmStatic
    fun setExtendOnClickListener(owner: View, view: View, listener: View.OnClickListener) =
        owner.setExtendOnClickListener(view, listener)

    @JvmStatic
    fun setTopMargin(view: View?, margin: Int) = view?.setTopMargin(margin)

    @JvmStatic
    fun setBottomMargin(view: View?, margin: Int) = view?.setBottomMargin(margin)

    @JvmStatic
    fun setLeftMargin(view: View?, margin: Int) = view?.setLeftMargin(margin)

    @JvmStatic
    fun setRightMargin(view: View?, margin: Int) = view?.setRightMargin(margin)

    @JvmStatic
    fun getLeftMargin(view: View?): Int = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

    @JvmStatic
    fun getRightMargin(view: View?): Int = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

    @JvmStatic
    fun getBottomMargin(view: View?): Int = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
}
