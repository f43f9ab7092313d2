/*
 * Shows the rotating loading icon as a 16dp square at the right edge, centred vertically, and
 * leaves the container's size unchanged while loading.
 */
package ctrip.android.pay.business.anim

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import ctrip.android.pay.foundation.util.ViewUtil

class FullRotateActor : RotateActor() {
    override fun generateLayoutParams(size: Int): ViewGroup.LayoutParams? {
        // Returns null for any container that is not a FrameLayout.
        if (viewGroup !is FrameLayout)
            return null
        val layoutParams = FrameLayout.LayoutParams(ViewUtil.dp2px(16f), ViewUtil.dp2px(16f))
        layoutParams.gravity = (Gravity.CENTER_VERTICAL or Gravity.RIGHT)
        return layoutParams
    }

    override fun setViewGroupSizeOnLoading(vg: ViewGroup) {
    }


}
