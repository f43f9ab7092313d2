/*
 * Lays out and animates a payment sheet with rounded corners that is docked to the bottom of its
 * parent. onCreateView sizes the sheet from the content and window heights. onCreateAnimation
 * moves the parent from centered to bottom-aligned but supplies no animation. goBack plays the
 * close animation, then hides the sheet and runs the caller's callback.
 */
package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout

class PayHalfInit : IPayUIInit {

    override fun onCreateView(parentView: ViewGroup?, rootView: PayHalfScreenView?, contentHeight: Int, windowHeight: Int, maxHalfScreenViewHeight: Int): View? {
        if (parentView is RoundLinearLayout) {
            val dp8 = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_8).toFloat()
            parentView.setRadius(dp8, dp8, dp8, dp8)
            parentView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

            // Leaves at least 44dp above the sheet when the window height is known. If 44dp is
            // 132px, a window of 2000 with content of 1980 leaves 20px, so the sheet becomes 1868.
            // Content of 1500 leaves 500, so the sheet stays 1500.
            val sheetHeight = if (windowHeight > 0 && windowHeight - contentHeight < ViewUtil.dp2px(44f)) windowHeight - ViewUtil.dp2px(44f) else contentHeight
            rootView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sheetHeight)
            rootView?.minimumHeight = ViewUtil.dp2px(250f)
            // Zero means no cap, so the max height is left as it is.
            if (maxHalfScreenViewHeight != 0) {
                rootView?.setMaxHeight(maxHalfScreenViewHeight)
            }
        }
        return rootView
    }

    override fun onCreateAnimation(context: Context?, parentView: ViewGroup?, rootView: PayHalfScreenView?, transit: Int, enter: Boolean, nextAnim: Int): Animation? {

        val layoutParams = parentView?.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            // Edits the existing params object in place, undoing the centered placement that
            // PayOverlayInit sets.
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        }
        return null
    }


    override fun goBack(parentView: ViewGroup?, rootView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, fromHeight: Int, backCallback: () -> Unit) {
        val animation = PayAnimationUtil.buildHalfCloseAnimation(parentView?.context) {
            // Hides the sheet before the callback runs, so the callback sees it already gone.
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
        const val DELAY_DURATION = 50L
    }

}
