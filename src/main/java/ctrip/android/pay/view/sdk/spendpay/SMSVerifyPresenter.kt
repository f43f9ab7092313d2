/*
 * Presenter for the SMS verification step of the take-spend risk check, built on
 * BaseSMSRichVerifyPresenter. Its behaviour splits on
 * CtripPayInit.isSupportSMSVerifyWithTakeSpend. When that flag is off, codes are fetched through
 * the risk request and checked with requestCheckSmsCode. When it is on, codes are fetched through
 * the take-spend request, and the typed code is only stored on subType and handed back through the
 * view callback. onAttach sets the home flag, then wires click logging and page tracking.
 */
package ctrip.android.pay.view.sdk.spendpay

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
import ctrip.android.pay.presenter.IVCodeClearable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.StringUtil

class SMSVerifyPresenter(val mCacheBean: PaymentCacheBean?, requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?) : BaseSMSRichVerifyPresenter<IMultiVerifyView>(requestInfo, subType), IVCodeClearable {
    /**
     * This flag is never reassigned here, so removeAllHalfFragment always calls
     * view.remove(false).
     */
    private var mRemoveAllHalfFragment = true
    private var isHome = true
    override fun removeAllHalfFragment() {
        view?.remove(!mRemoveAllHalfFragment)


    }

    override fun handleLogCode() {
        if (CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
            PayLogUtil.payLogAction("c_pay_NQH06", logModel)
        }
    }

    override fun onAttach() {
        // The flag is set before super.onAttach so that the base attach already runs with it.
        mIsHome = isHome
        super.onAttach()
        setOKOnClickListener("c_pay_show_otp_loan_pay_submit")
        setCloseOnClickListener("c_pay_show_otp_loan_pay_cancel")
        trackPage()
    }

    private fun trackPage() {
        PayLogTraceUtil.logPage(logModel, "pay_show_otp_risk")
    }

    override fun recordLogCode(type: String) {
        // An empty type logs a page view. Any other type, such as "_submit" from submit, logs an
        // action under the same key.
        if (StringUtil.isEmpty(type)) {
            PayLogTraceUtil.logPage(logModel, "pay_sms_verification_loanpay_new")
        } else {
            PayLogUtil.payLogAction("pay_sms_verification_loanpay_new", logModel)
        }
    }

    override fun submit(verifyCode: String?) {
        recordLogCode("_submit")
        // Checks run in order: first the local validation error, then network availability. Each
        // failure shows a toast, and the code is submitted only when both checks pass.
        var errorInfo = checkData(verifyCode)
        if (!StringUtil.emptyOrNull(errorInfo)) {
            CommonUtil.showToast(errorInfo)
        } else if (!NetworkStateUtil.checkNetworkState()) {
            errorInfo = PayResourcesUtil.getString(R.string.pay_network_not_available)
            CommonUtil.showToast(errorInfo)
        } else {
            //提交验证码
            paymentVerify(verifyCode)
        }
    }

    private fun paymentVerify(verifyCode: String?) {
        if (!CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
            // verifyCode is force-unwrapped here, so a null code throws.
            requestCheckSmsCode(verifyCode!!, 1)
        } else {
            // 本地校验
            subType?.riskCtrlPassed = true
            subType?.verifyCodeFromInput = verifyCode
            // 等待外层业务处理
            view?.callback()?.onResult(subType)
        }
    }

    override fun requestVerifyCode() {
        val infoModel = PhoneVerifyCodeResultModel()
        // On the risk path, the type argument is 8 when TakeSpendUtils treats the LoanPay1130Risk
        // test value as direct pay, and 1 otherwise. A null cache bean gives a null test value.
        if (!CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
            //sendVerificationCodeService
            GetVerificationCodeRequest.getInstance(infoModel, true)
                    .buildRequestToRisk(riskRequestInfo, if (TakeSpendUtils.isTakeSpendDirectPay(mCacheBean?.abTestInfo?.LoanPay1130Risk)) 8 else 1, riskRequestInfo?.payToken)
                    .sendVerificationCodeService(FetchSmsCodeInterface(infoModel))
        } else {
            // Phone and order data come from mCacheBean, and all of them are null when mCacheBean
            // is null.
            GetVerificationCodeRequest.getInstance(infoModel, true)
                    .buildRequestToTakeSpend(mCacheBean?.stageInfoModel?.payPhone, 0L, mCacheBean?.orderInfoModel?.payOrderCommModel)
                    .sendVerificationCodeService(FetchSmsCodeInterface(infoModel))
        }
    }

    override fun clearReferenceID() {
        // referenceID is reset to an empty string, not to null.
        subType?.referenceID = ""
    }

    override fun isUnified(): Boolean {
        return true
    }

}
