package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation

/**
 * How a half-screen page builds, animates and closes its container (half sheet, full sheet or
 * overlay); PayBaseHalfScreenFragment forwards its lifecycle to it.
 */
interface IPayUIInit {
    fun onCreateView(parentView: ViewGroup?, rootView: PayHalfScreenView?, contentHeight: Int, windowHeight: Int, maxHalfScreenViewHeight: Int): View?

    fun onCreateAnimation(context: Context?, parentView: ViewGroup?, rootView: PayHalfScreenView?, transit: Int, enter: Boolean, nextAnim: Int): Animation?

    fun goBack(parentView: ViewGroup?, rootView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, fromHeight: Int, backCallback: () -> Unit)

    fun onHiddenChanged(rootView: ViewGroup?, hidden: Boolean)

    fun onViewCreated(parentView: ViewGroup?, checkHeight: Boolean, contentHeight: Int, fromHeight: Int)
}
