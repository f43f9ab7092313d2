package ctrip.base.ui.mediatools.util

import android.view.View
import ctrip.foundation.util.DeviceUtil

/**
 * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun View.setHidden(hidden: Boolean) {
    this.visibility = if (hidden) View.GONE else View.VISIBLE
}

val View.isVisibility: Boolean
    get() = this.visibility == View.VISIBLE

/**
 * dp转换为px
 * @receiver Float
 */
fun Float.toPxFromDp(): Float{
    return DeviceUtil.getPixelFromDip(this).toFloat()
}

/** The same conversion in call form, as callers outside a Float receiver write it. */
@JvmName("dpToPx")
fun toPxFromDp(dp: Float): Float = dp.toPxFromDp()

/** The same as [View.setHidden], with the view as the first argument. */
@JvmName("setViewHidden")
fun setHidden(view: View, hidden: Boolean) = view.setHidden(hidden)
