/*
 * Gives square layout params of the given size, pinned to the right and centered vertically. It
 * does this only when the inherited viewGroup is a FrameLayout and returns null otherwise.
 */
package ctrip.android.pay.business.anim

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

class RightRotateActor : RotateActor() {
    override fun generateLayoutParams(size: Int): ViewGroup.LayoutParams? {
        val viewGroup = viewGroup
        return if (viewGroup is FrameLayout) {
            val frameParams = FrameLayout.LayoutParams(size, size)
            frameParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            frameParams
        } else {
            null
        }
    }
}
