/*
 * Builds the bottom pay button for a pre-payment step that needs no verification, and hands
 * control back when the button is tapped. initView logs a show trace, creates the button, and
 * sends each click through the shared submit interceptor before invoking the holder's callback.
 * getView returns that same button afterwards, and refreshView does nothing.
 */
package ctrip.android.pay.front.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.view.utils.PaySubmitUtil

class PayFrontNoVerifyViewHolder( 
    private val fragmentActivity: FragmentActivity?,
    private val canActivate: Boolean?,
    private val name: String?,
    private val orderInfo: PayOrderCommModel?,
    payFrontInvocation: IPayInterceptor.Data?,
) : AbstractPayViewHolder(payFrontInvocation) {
    /**
     * Set only by initView, so getView returns null until initView has run.
     */
    private var mBottomView: PayBottomView? = null

    override fun initView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_nocheck_show",PayLogUtil.getTraceExt(orderInfo))
        val buttonTitle = PayFrontUtil.getTakeSpendButtonTitle(payFrontInvocation?.paymentCacheBean)
        // The style argument depends only on whether the cached payment needs bank SMS code
        // verification.
        mBottomView = PayFrontUtil.getPayBottomView(fragmentActivity, buttonTitle, if (PaySubmitUtil.isVerifyBankSmsCode(payFrontInvocation?.paymentCacheBean)) 2 else 0)
        mBottomView!!.setBottomClickListener(View.OnClickListener {
            val flag = interceptorSubmit()
            // A true result from interceptorSubmit means the submit was taken over, so neither the
            // click trace nor the callback runs.
            if (flag) return@OnClickListener
            PayLogUtil.logTrace("c_pay_prepose_nocheck",PayLogUtil.getTraceExt(orderInfo))
            callbackFun.invoke()
        })
        mBottomView?.let {
            val layoutParams = it.layoutParams
            // Keeps any existing width and height, falling back to full width and wrap-content
            // height when the button has no layout params yet, so in effect only the bottom margin
            // changes.
            val params = LinearLayout.LayoutParams(layoutParams?.width?:ViewGroup.LayoutParams.MATCH_PARENT,layoutParams?.height?:LinearLayout.LayoutParams.WRAP_CONTENT)
            params.bottomMargin = PayResourcesUtil.getDimension(R.dimen.DP_14).toInt()
            it.layoutParams = params
        }
        return mBottomView
    }

    override fun getView(): View? {
        return mBottomView
    }


    override fun refreshView() {

    }
}
