/*
 * Implements IPayUIInit for a half-screen root view. It sizes that view against the window, adds a
 * bottom-alignment rule to its parent, and supplies slide-in and slide-out fragment animations.
 * onCreateView sets the root's layout params and its min and max height, and gives a
 * RoundLinearLayout parent corner radii. onViewCreated and goBack set the parent's height when
 * checkHeight is true. onCreateAnimation swaps the parent's background drawable around the open
 * and close animations. No state is kept between calls; each method works only on the views passed
 * in.
 */
package ctrip.android.pay.business.fragment.view

import android.app.FragmentTransaction
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout

class PayHalfScreenInit: IPayUIInit {

    override fun onCreateView(parentView: ViewGroup?, rootView: PayHalfScreenView?, contentHeight: Int, windowHeight: Int,
                                     maxHalfScreenViewHeight: Int): View? {
        // With no root view there is nothing to size, so null is returned and the parent is left
        // untouched.
        if(rootView == null) {
            return rootView
        }

        initParentView(parentView)
        // If less than 44dp of window would remain above the content, the height is capped at
        // windowHeight minus 44dp. For example, with a 2000px window, 1980px of content and 44dp =
        // 132px, the gap of 20 is below 132, so the height becomes 1868. A windowHeight of 0 or
        // less skips the cap.
        val params = if (windowHeight > 0 && (windowHeight - contentHeight) < ViewUtil.dp2px(44f)) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    windowHeight - ViewUtil.dp2px(44f))
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight)
        }
        params.gravity = Gravity.BOTTOM
        rootView.layoutParams = params
        rootView.minimumHeight = ViewUtil.dp2px(250f)
        // 限制半屏容器的最大高度
        if (maxHalfScreenViewHeight != 0) {
            // A value of 0 leaves any existing max height as it is.
            rootView.setMaxHeight(maxHalfScreenViewHeight)
        }
        return rootView
    }

    private fun initParentView(parentView: ViewGroup?) {
        if (parentView is RoundLinearLayout) {
            // Only a RoundLinearLayout parent is changed: the 8dp dimension in px goes to the
            // first two radius arguments and -1 to the last two.
            val radius = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_8dp).toFloat()
            parentView.setRadius(radius, radius, -1f, -1f)
        }
    }

    /**
     * The ALIGN_PARENT_BOTTOM rule is added only when the parent's params are RelativeLayout
     * params; the safe cast skips any other type.
     */
    override fun onViewCreated(parentView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, finalContainerHeight: Int) {
        (parentView?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        if (checkHeight) {
            // Edits the existing params object without reassigning it, so no layout is requested
            // here.
            parentView?.layoutParams?.height = finalContainerHeight
            // performPageAnimation only records a log event, so the parent takes the new height
            // with no height animation.
            performPageAnimation(parentView, height = finalContainerHeight, toHeight = contentHeight)
        }
    }

    override fun goBack(currentParentView: ViewGroup?, rootView: ViewGroup?, checkHeight: Boolean,
                        contentHeight: Int, finalContainerHeight: Int, backCallBack: () -> Unit) {
        // Reverses onViewCreated by setting the parent back to contentHeight; backCallBack runs
        // afterwards whether or not checkHeight is set.
        if (checkHeight) {
            currentParentView?.layoutParams?.height = contentHeight
            performPageAnimation(currentParentView, height = contentHeight, toHeight = finalContainerHeight)
        }
        backCallBack()
    }

    private fun performPageAnimation(parentView: ViewGroup?, height: Int, toHeight: Int) {
        payFullLinkLog("o_pay_deprecated_method", "performPageAnimation", null, 2)
    }

    override fun onCreateAnimation(context: Context?, parentView: ViewGroup?, rootView: PayHalfScreenView?,
                                          transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val anim: Animation?
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            anim = AnimationUtils.loadAnimation(context, R.anim.pay_anim_fragment_bottom_in)
            anim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // The white rounded background is applied only after the slide-in ends; until
                    // then the parent keeps its current background.
                    parentView?.background = PayResourcesUtil.getDrawable(R.drawable.pay_halfscreen_round_white_drawable)
                }

                override fun onAnimationStart(animation: Animation) {

                }

            })

        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            // Before the slide-out animation is loaded, the parent's height is fixed to the root
            // view's current height.
            setParentViewHeight(parentView, rootView)
            anim = AnimationUtils.loadAnimation(context, R.anim.pay_anim_fragment_bottom_out)
            anim?.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {
                    // The close path switches to the other rounded drawable as soon as the
                    // animation starts, the reverse of the open path's timing.
                    parentView?.background = PayResourcesUtil.getDrawable(R.drawable.pay_halfscreen_round_drawable)
                }

                override fun onAnimationEnd(animation: Animation) {

                }

            })
        } else {
            anim = null
        }
        return anim
    }


    private fun setParentViewHeight(parentView: ViewGroup?, rootView: ViewGroup?) {
        // A null root, or one not yet laid out, gives 0, which skips the change.
        val h = rootView?.height ?: 0
        if (parentView != null && h > 0) {
            // The params are reassigned after editing so the parent requests a new layout, unlike
            // the direct edits in onViewCreated and goBack.
            val params: ViewGroup.LayoutParams = parentView.layoutParams
            params.height = h
            parentView.layoutParams = params
        }

    }

    /**
     * Nothing is done when the hidden state changes.
     */
    override fun onHiddenChanged(rootView: ViewGroup?, hidden: Boolean) {
    }

}
