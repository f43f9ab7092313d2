/*
 * Starts a quick-pay submission as soon as it is constructed. Construction logs a trace, then
 * either shows a change-pay alert or submits through PayFrontSubmit. The submitter reports back to
 * resultCallBack, which offers a cancel-or-continue dialog. Continuing reuses the same submitter
 * to open its risk page.
 */
package ctrip.android.payv2.rapid

import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.submit.PayFrontSubmit
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.payv2.view.utils.PayReSubmitUtil

class PayRapidController(val activity: CtripOrdinaryPayActivity, val mPaymentCacheBean: PaymentCacheBean?) {
    /**
     * Stays null when the alert branch is taken, so the dialog's continue action then does
     * nothing.
     */
    private var payFrontSubmit: PayFrontSubmit? = null

    init {
        PayLogUtil.payLogDevTrace("o_pay_rapid")
        initTakeSpendData()
    }

    private fun initTakeSpendData() {
        // Reads as (stageCount ?: 0) > 0. With stageCount 3, canActivate false and the switch on,
        // the alert is shown. A null canActivate fails `== false`, so the submit branch runs.
        if (mPaymentCacheBean?.stageCount ?: 0 > 0 && (mPaymentCacheBean?.takeSpendViewModel?.canActivate == false && mPaymentCacheBean.isTakeSpendSwitch)) {
            PayFrontUtil.showChangePayAlert2(activity, mPaymentCacheBean)
        } else {
            mPaymentCacheBean?.takeSpendViewModel?.takeSpendStageCount = mPaymentCacheBean?.stageCount
            mPaymentCacheBean?.selectPayInfo?.selectPayType = 512
            // Assigned before submit(), so the callback can later reach this submitter.
            payFrontSubmit = PayFrontSubmit(mPaymentCacheBean, activity, ::resultCallBack, true)
            payFrontSubmit?.submit()
        }
    }

    /**
     * Ignores code and info; every result shows the same retain dialog.
     */
    fun resultCallBack(code: Int?, info: String?) {
        PayLogUtil.logDevTrace("o_pay_rapid_detain", getLogMap())
        AlertUtils.showExcute(activity,
                PayResourcesUtil.getString(R.string.payV2_creditcard_back_info),
                PayResourcesUtil.getString(R.string.pay_cancel_pay),
                PayResourcesUtil.getString(R.string.payV2_continue_pay),
                {PayLogUtil.logDevTrace("o_pay_rapid_detain_close",getLogMap())
                PayReSubmitUtil.goBack(activity)},
                {PayLogUtil.logDevTrace("o_pay_rapid_detain_continue",getLogMap())
                payFrontSubmit?.go2RiskPage()},
                false, "")
    }

    private fun getLogMap(extend:String = ""): Map<String, Any> {
        // The null-safe chain passes null when the bean or its order info is missing.
        return PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel)
    }

}
