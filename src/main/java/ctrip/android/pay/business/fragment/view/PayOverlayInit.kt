/*
 * Lays out and animates a payment panel shown as a centered overlay with 32dp side margins and
 * rounded corners. It is the counterpart of the bottom-docked PayHalfInit. onCreateView only
 * styles the panel and caps its height. onCreateAnimation reapplies the margins and centering on
 * each transition, delays the enter animation by 50ms and returns an empty set on exit. Closing
 * goes through goBack, whose shorter close animation hides the panel and then calls back.
 */
package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.RelativeLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout

class PayOverlayInit : IPayUIInit {

    override fun onCreateView(parentView: ViewGroup?, rootView: PayHalfScreenView?, contentHeight: Int, windowHeight: Int, maxHalfScreenViewHeight: Int): View? {
        if (parentView is RoundLinearLayout) {
            val dp8 = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_8).toFloat()
            parentView.setRadius(dp8, dp8, dp8, dp8)
        }
        // Applied whatever the parent type, unlike PayHalfInit; zero leaves the height uncapped.
        if (maxHalfScreenViewHeight != 0) {
            rootView?.setMaxHeight(maxHalfScreenViewHeight)
        }
        return rootView
    }

    override fun onCreateAnimation(context: Context?, parentView: ViewGroup?, rootView: PayHalfScreenView?, transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Margins are rewritten only when either side differs from 32dp. A null parent also enters
        // this branch, where the inner checks make it a no-op.
        if (parentView == null ||
                PayViewUtil.getLeftMargin(parentView) != PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_32) ||
                PayViewUtil.getRightMargin(parentView) != PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_32)
        ) {
            if (parentView != null) {
                PayViewUtil.setLeftMargin(parentView, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_32))
            }
            if (parentView != null) {
                PayViewUtil.setRightMargin(parentView, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_32))
            }
        }
        // Center the overlay in its parent instead of docking it to the bottom
        parentView?.let {
            val layoutParams = it.layoutParams as? RelativeLayout.LayoutParams
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams?.addRule(RelativeLayout.CENTER_IN_PARENT)
            if (layoutParams != null) {
                // Reassigning through setLayoutParams requests a new layout, so the centering
                // takes effect.
                it.layoutParams = layoutParams
            }
        }
        // On enter, the 240ms open animation starts 50ms after the transition begins and so ends
        // at 290ms. On exit, an empty set with no shared interpolator means no exit motion is
        // played here.
        val rStartAnim = if (enter) {
            val overAnim = PayAnimationUtil.buildOverlayOpenAnimation(OPEN_DURATION)
            overAnim.startOffset = DELAY_DURATION
            overAnim
        } else {
            AnimationSet(false)
        }
        return rStartAnim
    }


    override fun goBack(parentView: ViewGroup?, rootView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, fromHeight: Int, backCallback: () -> Unit) {
        val animation = PayAnimationUtil.buildOverlayCloseAnimation(CLOSE_DURATION) {
            rootView?.visibility = View.GONE
            backCallback()
        }
        parentView?.startAnimation(animation)

    }

    override fun onHiddenChanged(rootView: ViewGroup?, hidden: Boolean) {
        if (!hidden && rootView != null) {
            ViewUtil.showAllViews(rootView)
        }
    }

    override fun onViewCreated(parentView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, fromHeight: Int) {
    }


    companion object {
        const val OPEN_DURATION = 240L
        const val CLOSE_DURATION = 160L
        const val DELAY_DURATION = 50L
    }

}
