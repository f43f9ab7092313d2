package ctrip.android.finance.util

import android.graphics.Rect

/**
 * The ID-card frame of the finance camera: ratio of the height, card proportions (height is 0.63
 * of the width), centred across and with 40% of the spare height above it, as the frame views and
 * the crop of the taken photo must agree on it.
 */
object CameraViewUtil {

    /**
     * The frame inside a width x height area; marginLeft and marginRight narrow it on each side.
     */
    @JvmStatic
    @JvmOverloads
    fun getClipRect(width: Int, height: Int, ratio: Float, marginLeft: Float = 0f, marginRight: Float = 0f): Rect {
        var frameHeight = height * ratio
        var frameWidth = frameHeight / 0.63f
        if (frameWidth > width) {
            frameWidth = width.toFloat()
            frameHeight = frameWidth * 0.63f
        }
        val top = (height - frameHeight) * 0.4f
        val left = (width - frameWidth) / 2
        return Rect((left + marginLeft).toInt(), top.toInt(), (left + frameWidth - marginRight).toInt(), (top + frameHeight).toInt())
    }
}
