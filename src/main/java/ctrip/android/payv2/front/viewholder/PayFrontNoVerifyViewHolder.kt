/*
 * Builds the bottom pay button for a front-page payment that needs no extra verification step.
 * When canActivate is true, the label fills the activation format with name, or with the
 * take-spend string if name is null or empty. Otherwise a fixed default label is used. A click,
 * unless interceptorSubmit returns true, logs a trace and runs the inherited callbackFun directly.
 */
package ctrip.android.payv2.front.viewholder

import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil

class PayFrontNoVerifyViewHolder(
    private val fragmentActivity: FragmentActivity?,
    private val canActivate: Boolean?,
    private val name: String?,
    private val orderInfo: PayOrderCommModel?
) : AbstractPayViewHolder() {

    /**
     * Set by initView, so getView returns null before initView has run.
     */
    private var mBottomView: PayBottomView? = null

    override fun initView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_nocheck_show", PayLogUtil.getTraceExt(orderInfo))

        val buttonText = if (canActivate == true)
            String.format(
                PayResourcesUtil.getString(R.string.payV2_front_default_can_active_button),
                name?.takeIf { it.isNotEmpty() } ?: PayResourcesUtil.getString(R.string.pay_take_spend)
            )
        else
            PayResourcesUtil.getString(R.string.payV2_front_default_button)

        mBottomView = PayFrontUtil.getPayBottomView(fragmentActivity, buttonText)
        mBottomView!!.setBottomClickListener {
            // An intercepted click skips both the trace and the callback.
            if (interceptorSubmit()) return@setBottomClickListener
            PayLogUtil.logTrace("c_pay_prepose_nocheck", PayLogUtil.getTraceExt(orderInfo))
            callbackFun()
        }
        return mBottomView
    }

    override fun getView(): View? {
        return mBottomView
    }

    override fun refreshView() {

    }

}
