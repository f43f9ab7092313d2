package ctrip.base.ui.mediatools.util

import android.view.View
import ctrip.foundation.util.DeviceUtil

/**
 * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun View.setHidden(hidden: Boolean) {
    this.visibility = if (hidden) View.GONE else View.VISIBLE
}

fun View.isVisibility(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 * dp转换为px
 * @receiver Float
 */
fun Float.toPxFromDp(): Float{
    return DeviceUtil.getPixelFromDip(this).toFloat()
}
