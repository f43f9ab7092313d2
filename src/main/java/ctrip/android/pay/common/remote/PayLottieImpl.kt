/*
 * Wraps a ViewStub that inflates one of three Lottie layouts, picked by layoutType, and then
 * drives the LottieAnimationView inside it. The parent is captured in init because a ViewStub
 * leaves its parent when inflated. inflate must run first; until it finds the view, cancel,
 * progress and play do nothing.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import android.view.View
import android.view.ViewStub
import com.airbnb.lottie.LottieAnimationView
import ctrip.android.pay.common.R
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.pay.paybase.utils.view.ILottieView

class PayLottieImpl constructor(val context: Context?,val layoutType: String?, val viewStub: ViewStub?) : ILottieView {

    //viewStub的父视图
    private var parentView: View? = null
    //lottie animation view
    private var lottieView: LottieAnimationView? = null

    init {
        parentView = viewStub?.parent as? View
    }

    override fun inflate() {
        // An unknown or null layoutType falls back to the loading layout.
        viewStub?.layoutResource = when (layoutType) {
            "take_spend" -> R.layout.pay_lottie_take_spend
            "ctrip_integral"-> R.layout.pay_lottie_ctrip_integral
            else ->  R.layout.pay_lottie_loading
        }
        viewStub?.inflate()
        // If the lookup throws, the failure is logged and lottieView stays null, so later calls do
        // nothing.
        try {
            lottieView = parentView?.findViewById(R.id.lottie_view)
        }catch (e: Exception){
            PayLogUtil.logException(LottieParseException(), null)
        }
    }
    class LottieParseException : Exception()
    override fun cancelAnimation() {
        lottieView?.cancelAnimation()
    }

    override fun setProgress(progress: Float) {
        lottieView?.progress = progress
    }

    override fun playAnimation() {
        lottieView?.playAnimation()
    }


}
