/*
 * Drives SMS code verification for the spend-pay flow. One switch,
 * CtripPayInit.isSupportSMSVerifyWithTakeSpend(), picks between two paths. When the switch is off,
 * codes are requested through the risk request and checked with requestCheckSmsCode. When it is
 * on, codes are requested through the take-spend request, and the entered code goes back on the
 * subtype through the view callback without being checked here. submit runs the chain: log,
 * checkData, network check, then paymentVerify.
 */
package ctrip.android.pay.view.sdk.spendpay.CTPay.CTPay.src.ctrip.android.pay.view.sdk.spendpay

import android.content.Context

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.common.BaseSMSRichVerifyPresenter
import ctrip.android.pay.business.risk.GetVerificationCodeRequest
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.presenter.IVCodeClearable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.StringUtil

class SMSVerifyPresenter(val mCacheBean: PaymentCacheBean?, requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?):
    BaseSMSRichVerifyPresenter<IMultiVerifyView>(requestInfo,subType), IVCodeClearable {
        /**
         * Starts as true and is never reassigned in this class, so removeAllHalfFragment always
         * passes false to view.remove.
         */
        private var mRemoveAllHalfFragment: Boolean = true
    private var isHome: Boolean = true

    override fun removeAllHalfFragment() {
        view?.remove(!mRemoveAllHalfFragment)
    }

    override fun handleLogCode() {
        if (CtripPayInit.isSupportSMSVerifyWithTakeSpend()) PayLogUtil.payLogAction("c_pay_NQH06", getLogModel())
    }

    override fun onAttach() {
        // The home flag is set before super.onAttach so that the base class sees it during its own
        // attach.
        setMIsHome(isHome)
        super.onAttach()

        setOKOnClickListener("c_pay_show_otp_loan_pay_submit")
        setCloseOnClickListener("c_pay_show_otp_loan_pay_cancel")
        trackPage()
    }

    /**
     * When the view, its fragment or its activity is missing, the page is logged with a null
     * pageview identify.
     */
    private fun trackPage(){
        PayLogTraceUtil.logPage(getLogModel(), "pay_show_otp_risk",
                (view?.getFragment()?.activity as? Context)?.let { ViewUtil.findPageviewIdentify(it) }
        )
    }

    /**
     * The type only chooses between the two calls: an empty type logs a page view, and any other
     * type logs an action. The type text itself is sent in neither call.
     */
    override fun recordLogCode(type: String) {
        if (StringUtil.isEmpty(type)) {
            PayLogTraceUtil.logPage(getLogModel(), "pay_sms_verification_loanpay_new",
                    (view?.getFragment()?.activity as? Context)?.let { ViewUtil.findPageviewIdentify(it) }
            )
        } else PayLogUtil.payLogAction("pay_sms_verification_loanpay_new", getLogModel())
    }

    override fun submit(verifyCode: String?) {
        // "_submit" is not empty, so this logs an action, not a page.
        recordLogCode("_submit")
        val ret = checkData(verifyCode)
        // checkData returns a message when the code is rejected and an empty or null value when it
        // passes.
        if (!StringUtil.emptyOrNull(ret)) {//检验不通过时直接提示用户
            CommonUtil.showToast(ret)
        } else {
            if (!NetworkStateUtil.checkNetworkState()) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available))
            } else paymentVerify(verifyCode)

        }
    }

    /**
     * On the server path the code is checked with type 1. On the take-spend path the subtype is
     * marked as passed and given the input code before it is handed to the view callback.
     */
    private fun paymentVerify(verifyCode: String?){
        if (!CtripPayInit.isSupportSMSVerifyWithTakeSpend()){
            requestCheckSmsCode(verifyCode!!, 1)//短信验证类型
        }else{
            getSubType()?.riskCtrlPassed = true
            getSubType()?.verifyCodeFromInput = verifyCode  //短信码输入
            view?.callback()?.onResult(getSubType())
        }

    }

    override fun requestVerifyCode() {
        val resultModel = PhoneVerifyCodeResultModel()
        if (!CtripPayInit.isSupportSMSVerifyWithTakeSpend()){
            // verification type: 8 for take-spend direct pay, otherwise 1
            GetVerificationCodeRequest.getInstance(resultModel, true).buildRequestToRisk(getRiskRequestInfo(),
                if (TakeSpendUtils.isTakeSpendDirectPay(mCacheBean?.abTestInfo?.loanPay1130Risk)) 8 else 1, getRiskRequestInfo()?.payToken)
                .sendVerificationCodeService(FetchSmsCodeInterface(resultModel))
        }else{
            // The take-spend request takes the pay phone from stageInfoModel, a fixed 0L and the
            // order's payOrderCommModel.
            GetVerificationCodeRequest.getInstance(resultModel, true).buildRequestToTakeSpend(mCacheBean?.stageInfoModel?.payPhone, 0L, mCacheBean?.orderInfoModel?.payOrderCommModel)
                .sendVerificationCodeService(FetchSmsCodeInterface(resultModel))
        }
    }

    override fun isUnified(): Boolean {
        return true
    }

    override fun clearReferenceID(){
        // The reference id is reset to an empty string, not to null.
        getSubType()?.referenceID = ""
    }
}
