/*
 * Drives SMS risk verification through an IMultiVerifyView: it requests a code, checks and submits
 * what the user typed, and logs pages and actions under keys chosen by pay type. setHome must be
 * called before onAttach, because onAttach copies the flag into the base class's mIsHome before
 * the base setup runs. The same flag also decides how the view is removed.
 */
package ctrip.android.pay.business.risk.verify.sms

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.BaseSMSRichVerifyPresenter
import ctrip.android.pay.business.risk.GetVerificationCodeRequest
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.StringUtil

open class RiskVerifyPresenter constructor(requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?): BaseSMSRichVerifyPresenter<IMultiVerifyView>(requestInfo, subType) {

    private var isHome = false

    override fun recordLogCode(logCode: String) {
        // The key is a pay-type prefix plus the suffix, so Credit with "_submit" gives
        // pay_sms_verification_creditcard_new_submit. Pay types that are not listed give an empty
        // key.
        val realCode = when (subType?.risk_PayType) {
            BasicPayTypeEnum.Third -> "pay_sms_verification_third_new$logCode"
            BasicPayTypeEnum.Credit -> "pay_sms_verification_creditcard_new$logCode"
            BasicPayTypeEnum.Wallet, BasicPayTypeEnum.Traval -> "pay_sms_verification_lipin_new$logCode"
            BasicPayTypeEnum.Guarantee -> "pay_sms_verification_guarantee_new$logCode"
            BasicPayTypeEnum.Cash -> "pay_sms_verification_cash_new$logCode"
            BasicPayTypeEnum.OtherFncExPayway -> "pay_sms_verification_loanpay_new$logCode"
            else -> ""
        }
        // An empty suffix is logged as a page view with the activity's page identifier. Any other
        // suffix is logged as an action.
        if (StringUtil.isEmpty(logCode)) {
            PayLogTraceUtil.logPage(logModel, realCode, (view?.getFragment()?.activity)?.let { ViewUtil.findPageviewIdentify(it) })
        }else {
            PayLogUtil.payLogAction(realCode, logModel)
        }

    }

    fun setHome(isHome: Boolean) {
        this.isHome = isHome
    }

    override fun submit(verifyCode: String?) {
        recordLogCode("_submit")
        // An input error or a missing network each stops the flow with a toast, before the check
        // request is sent with 8.
        var errorMsg = checkData(verifyCode)
        if(!StringUtil.emptyOrNull(errorMsg))
        {
            CommonUtil.showToast(errorMsg)
            return
        }
        if(!NetworkStateUtil.checkNetworkState())
        {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available))
            return
        }
        requestCheckSmsCode(verifyCode!!, 8)
    }
    override fun requestVerifyCode() {
        val phoneVerifyCodeResultModel = PhoneVerifyCodeResultModel()
        val request: GetVerificationCodeRequest
        // For take-spend, the order fields come from the request info and default to 0, empty
        // strings and amount 0. Otherwise the risk request uses senior type 8 when none is set.
        if (riskRequestInfo?.isSMSVerifyWithTakeSpend == true) {
            val orderInfo = PayOrderCommModel().apply {
                orderId = riskRequestInfo?.orderID ?: 0L
                requestId =  riskRequestInfo?.requestID ?: ""
                payToken =  riskRequestInfo?.payToken ?: ""
            }
            request = GetVerificationCodeRequest.getInstance(phoneVerifyCodeResultModel, isUnified()).buildRequestToTakeSpend(riskRequestInfo?.phoneNumber, riskRequestInfo?.amount?.priceValue ?: 0L, orderInfo)
        } else {
            request = GetVerificationCodeRequest.getInstance(phoneVerifyCodeResultModel, isUnified()).buildRequestToRisk(riskRequestInfo, riskRequestInfo?.seniorType ?: 8, riskRequestInfo?.payToken)
        }
        request.sendVerificationCodeService(FetchSmsCodeInterface(phoneVerifyCodeResultModel))
    }

    override fun isUnified(): Boolean {
        return true
    }
    /**
     * Open so that subclasses can log under another page ID; trackPage reads it on attach.
     */
    open fun pageID(): String {
        return "pay_show_otp_risk"
    }

    override fun removeAllHalfFragment() {
        if (isHome) {
            view?.remove(false)
        } else {
            view?.remove(true)
        }
    }

    override fun handleLogCode() {
        recordLogCode("_getsms")
    }

    override fun onAttach() {
        this.mIsHome = this.isHome
        super.onAttach()
        // Click tracking is set up after super.onAttach, and then the page view is logged.
        this.setOKOnClickListener("c_pay_show_otp_risk_submit")
        this.setCloseOnClickListener("c_pay_show_otp_risk_cancel")
        this.trackPage()
    }

    private fun trackPage(){
        PayLogTraceUtil.logPage(this.logModel, this.pageID(), (view?.getFragment()?.activity)?.let { ViewUtil.findPageviewIdentify(it) })
    }
}
