/*
 * Builds a rapid payment when constructed: it logs an entry trace, then checks the take-spend
 * state in the payment cache. If that state rules the payment out, it shows a rapid-failure alert;
 * otherwise it marks the selected pay type and starts a front submit. The submit calls back into
 * resultCallBack, whose alert either goes back or continues to the submit's risk page.
 */
package ctrip.android.pay.rapid

import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.submit.PayFrontSubmit
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.utils.PayReSubmitUtil

class PayRapidController(
    val activity: CtripOrdinaryPayActivity,
    val mPaymentCacheBean: PaymentCacheBean?,
) {
    private var payFrontSubmit: PayFrontSubmit? = null

    private fun initTakeSpendData() {
        // Compared with false, so a null view model or flag passes on to the next checks.
        if (mPaymentCacheBean?.takeSpendViewModel?.isTakeSpendShow == false) {
            PayFrontUtil.showRapidFailedAlert2(activity, mPaymentCacheBean)
            return
        }

        // A null stageCount counts as 0, so this alert needs a positive stage count, activation
        // explicitly false and the switch explicitly true.
        if (mPaymentCacheBean?.stageCount ?: 0 > 0 &&
            mPaymentCacheBean?.takeSpendViewModel?.canActivate == false &&
            mPaymentCacheBean?.isTakeSpendSwitch == true) {
            PayFrontUtil.showRapidFailedAlert2(activity, mPaymentCacheBean)
            return
        }

        val selectedPayInfo = mPaymentCacheBean?.selectPayInfo
        mPaymentCacheBean?.takeSpendViewModel?.takeSpendStageCount = mPaymentCacheBean?.stageCount
        selectedPayInfo?.selectPayType = 512
        // The submit is kept in the field so the alert's continue action can later reach
        // go2RiskPage on this same instance.
        payFrontSubmit = PayFrontSubmit(mPaymentCacheBean, activity,
                ::resultCallBack, true)
        payFrontSubmit?.submit()
    }
    
    fun resultCallBack(errorCode:Int?, payError : String?) {
        PayLogUtil.logDevTrace("o_pay_rapid_detain",getLogMap())
        AlertUtils.showExcute(activity, PayResourcesUtil.getString(R.string.payV2_creditcard_back_info),
                PayResourcesUtil.getString(R.string.pay_cancel_pay), PayResourcesUtil.getString(R.string.payV2_continue_pay),
                {
                    PayLogUtil.logTrace(" c_pay_rapid_detain_close", getLogMap())
                    PayReSubmitUtil.goBack(activity)
                },{
                    PayLogUtil.logTrace("c_pay_rapid_detainalert_continue", getLogMap())
                    payFrontSubmit?.go2RiskPage()
                },false,"")
    }

    private fun getLogMap(exception : String = "") : Map<String,Any>{
        return PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * Declared after the field, so payFrontSubmit is already null when initTakeSpendData runs.
     */
    init {
        PayLogUtil.payLogDevTrace("o_pay_rapid")
        initTakeSpendData()
    }
}
