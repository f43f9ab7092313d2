/*
 * Base presenter for risk-control SMS verification that ties sending and checking a code to a risk
 * request and a subtype record. The constructor builds the trace log model from the request, and
 * attaching sets the title. requestCheckSmsCode chooses the V2 or the older verify call through
 * isUnified and shows loading while it runs. CheckSmsCodeInterface writes the pass flag and the
 * entered code onto subType. On success it removes the half-screen fragments before handing
 * subType to the view's callback. FetchSmsCodeInterface handles send results by refreshing
 * referenceID and resetting input on errors.
 */
package ctrip.android.pay.business.common

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.CheckVerificationCodeResponse
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

/**
 * sms Verify presenter base class
 */
abstract class BaseSMSRichVerifyPresenter<V : IMultiVerifyView?> : BaseSMSVerifyPresenter<V> {
    /**
     * Source of the order, request, business type, token and phone number. When it is null, the
     * constructor leaves logModel as inherited.
     */
    protected var riskRequestInfo: RiskSubmitRequestInfo? = null
    /**
     * Shared record that both callbacks change; when it is null, the callbacks still show toasts,
     * and the success path forwards null.
     */
    protected var subType: RiskSubtypeInfo? = null

    constructor(requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?) : super() {
        riskRequestInfo = requestInfo
        this.subType = subType
        if (riskRequestInfo != null) {
            logModel = LogTraceViewModel(
                riskRequestInfo!!.orderID,
                riskRequestInfo!!.requestID,
                riskRequestInfo!!.buzTypeEnum,
                "",
                riskRequestInfo!!.payToken
            )
        }
    }

    /**
     * set view top title
     */
    override fun setRootTitle() {
        view?.getRootView()?.titleView?.setTitle(
            PayResourcesUtil.getString(
                R.string.pay_riskctrl_title
            )
        )
    }

    /**
     * Passes the request's showPhoneNumber to CardInforUtil, or null when there is no request.
     */
    override val phoneNumber: String?
        get() = CardInforUtil.getSpecialPhoneNumber(riskRequestInfo?.showPhoneNumber)

    override fun onAttach() {
        super.onAttach()
        setRootTitle()
    }

    /**
     * send request when vcode is valid
     *
     * @param verifyCode sms vcode
     * @param seniorType verify type passed to the request
     */
    protected fun requestCheckSmsCode(verifyCode: String, seniorType: Int) {
        // Both branches pass the same arguments, so they differ only in which server call verifies
        // the code.
        if (isUnified()) {
            PayBusinessSOTPClient
                .verifyRiskCtrlCodeV2(verifyCode, riskRequestInfo, seniorType,
                    CheckSmsCodeInterface(verifyCode),
                    object : LoadingProgressListener {
                        override fun showProgress() {
                            if (view != null) {
                                view!!.commonLoading(true)
                            }
                        }

                        override fun dismissProgress() {
                            if (view != null) {
                                view!!.commonLoading(false)
                            }
                        }
                    }, null)
        } else {
            PayBusinessSOTPClient
                .verifyRiskCtrlCode(verifyCode, riskRequestInfo, seniorType,
                    CheckSmsCodeInterface(verifyCode),
                    object : LoadingProgressListener {
                        override fun showProgress() {
                            if (view != null) {
                                view!!.commonLoading(true)
                            }
                        }

                        override fun dismissProgress() {
                            if (view != null) {
                                view!!.commonLoading(false)
                            }
                        }
                    }, null)
        }
    }

    /**
     * callback for sending the sms vcode
     */
    inner class FetchSmsCodeInterface(private val mResult: PhoneVerifyCodeResultModel) :
        PaySOTPCallback<SendVerificationCodeResponse> {
        override fun onSucceed(response: SendVerificationCodeResponse) {
            // The countdown starts on every successful response, even when mResult reports an
            // error.
            startCountdown()
            // When bit 0 of vCodeStatus is set (for example, 3 and 1 gives 1), the stored
            // referenceID is cleared first.
            if (response.vCodeStatus and 1 == 1) {
                if (subType != null) {
                    subType!!.referenceID = ""
                }
            }
            // 更新服务端下发的referenceID
            if (!StringUtil.emptyOrNull(mResult.referenceID) && subType != null) {
                // This runs after the clearing step, so a non-empty mResult.referenceID wins even
                // when bit 0 was set.
                subType!!.referenceID = mResult.referenceID
            }
            // Result 4 only empties the typed code; any other non-zero result resets the SMS
            // state, and both show reulstMessage. Zero shows nothing.
            if (mResult.result != 0) {
                if (mResult.result == 4) {
                    clearSmsCode()
                } else {
                    resetSms()
                }
                CommonUtil.showToast(mResult.reulstMessage)
            }
        }

        override fun onFailed(error: SOTPClient.SOTPError?) {
            // Falls back to a fixed retry message when either the error or its errorInfo is null.
            CommonUtil.showToast(error?.errorInfo ?: "发送失败，请重试")
            resetSms()
        }
    }

    /**
     * see[.requestCheckSmsCode]
     */
    inner class CheckSmsCodeInterface(private val smsCode: String) :
        PaySOTPCallback<CheckVerificationCodeResponse> {
        override fun onSucceed(response: CheckVerificationCodeResponse) {
            if (subType != null) {
                subType!!.riskCtrlPassed = true
                subType!!.verifyCodeFromInput = smsCode
            }
            // The callback is taken from the view before the half-screen fragments are removed,
            // then called with subType afterwards.
            val callback =
                if (view == null) null else view!!.callback()
            removeAllHalfFragment()
            callback?.onResult(subType)
        }

        override fun onFailed(error: SOTPClient.SOTPError?) {
            if (subType != null) {
                subType!!.riskCtrlPassed = false
                subType!!.verifyCodeFromInput = ""
            }
            recordLogCode("_error")
            // Only a code of six or more characters is cleared, so a shorter entry stays in place
            // for editing.
            if (smsCode.length >= 6) {
                clearSmsCode()
            }
            if (error != null) {
                CommonUtil.showToast(error.errorInfo)
            }
        }
    }

    /**
     * Decides whether requestCheckSmsCode uses verifyRiskCtrlCodeV2 or verifyRiskCtrlCode.
     */
    abstract fun isUnified(): Boolean
    /**
     * Called only after a successful code check, just before the view's callback runs.
     */
    abstract fun removeAllHalfFragment()
}
