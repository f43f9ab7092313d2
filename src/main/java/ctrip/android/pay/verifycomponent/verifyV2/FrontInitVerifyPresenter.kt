/*
 * Drives a front-loaded verification in which the kind of check is fixed in advance by
 * pageModel.apiCallType rather than by the server's result code. The init block sets verifyType
 * from apiCallType when the presenter is built. After the base init request succeeds,
 * handleInitSuccessRC branches to a fingerprint check, sending an SMS code, forgot password, an
 * SMS downgrade through PwdLossSmsCodePresenter, or plain success. Outcomes go either to
 * listener.onSucceed or to verifyCallback.onVerifyResult as results built by the base helpers.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthSendSmsResponseType
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel

class FrontInitVerifyPresenter(attachContext: FragmentActivity, pageModel: PayVerifyPageViewModel, verifyCallback: VerifyMethod.VerifyCallBack? = null, listener: BaseInitVerifyPresenter.IInitVerifyListener?) : BaseInitVerifyPresenter(attachContext, pageModel, verifyCallback, listener) {

    /**
     * The value is set at construction, so it is in place before startInitVerify can run. For
     * example, apiCallType 6 gives verifyType 1, and 2 gives 0.
     */
    init {
        pageModel.verifyType = when (pageModel.apiCallType) {
            3, 6, 4 -> 1
            else -> 0
        }
    }

    /**
     * Only delegates to the base implementation.
     */
    public override fun startInitVerify() {
        super.startInitVerify()
    }

    /**
     * rc, msg, supportDegradeVerify and degradeVerifyData are not read here, so the branch depends
     * only on apiCallType.
     */
    override fun handleInitSuccessRC(rc: Int?, msg: String?, touchInfo: TouchPayInformation?, ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, supportDegradeVerify: Boolean?, degradeVerifyData: String?) {
        when (pageModel.apiCallType) {
            2 -> {
                payFullLinkLog("o_pay_start_verify_type", "开始验证指纹")
                // Success forwards the init response's touchInfo and device info to the listener.
                // Every fingerprint failure becomes a failed result carrying the message and error
                // code from FingerVerifyTools.
                val fingerVerifyTools = FingerVerifyTools(attachContext, pageModel, {
                    payFullLinkLog("o_pay_start_verify_type", "本地验证指纹验证通过")
                    listener?.onSucceed(touchInfo, ctripPaymentDeviceInfosModel)
                }) { msg, errorCode ->
                    verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID, msg, errorCode))
                }
                fingerVerifyTools.startFinger()
                return
            }
            4 -> {
                payFullLinkLog("o_pay_start_verify_type", "前置发送短信")
                sendSmSCode()
                return
            }
            5 -> {
                payFullLinkLog("o_pay_start_verify_type", "前置忘记密码")
                // In the new-degrade mode, forgetPwd gets no result handler. Otherwise the handler
                // wraps resultJson in a failed result and adds an "extData" entry built from
                // resultType, extData and forgotPasswordUrl.
                if (pageModel.isNewDegrade) {
                    forgetPwd(null, null)
                } else {
                    forgetPwd(null, null) { resultJson, resultType, extData ->
                        verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID, resultJson).apply {
                            put("extData", buildeDegradeVerifyData(resultType, extData, pageModel.forgotPasswordUrl))
                        })
                    }
                }
            }
            6 -> {
                payFullLinkLog("o_pay_start_verify_type", "前置短信降级")
                // The SMS downgrade is handed off entirely, and PwdLossSmsCodePresenter reports
                // through the same verifyCallback.
                val pwdLossSmsCodePresenter = PwdLossSmsCodePresenter(pageModel, verifyCallback)
                pwdLossSmsCodePresenter.lossSmsCode(attachContext, pageModel?.payMethod, ViewUtil.checkString(pageModel?.nonce), true)
                return
            }
            else -> {
                // Any other apiCallType, such as 0 or 3, treats init success as verification
                // success.
                listener?.onSucceed(touchInfo, ctripPaymentDeviceInfosModel)
                return
            }
        }
    }

    /**
     * After the base handling, the failure is reported straight to the caller with msg. No retry
     * dialog is offered, unlike InitVerifyPresenter.
     */
    override fun handleInitFailed(msg: String?) {
        super.handleInitFailed(msg)
        verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID, msg))
    }

    private fun sendSmSCode() {

        // A transparent loading listener is used only when hideLoading is true. Otherwise null is
        // passed.
        val loadingProgressListener = if (pageModel.hideLoading) PayUiUtil.getTransparentLoadingListener(attachContext.supportFragmentManager, "pwdAuthSendSms") else null
        PayVerifyHttp.sendVerifySms(pageModel.requestID, pageModel.sourceToken, pageModel.source, pageModel.merchantId, pageModel.authInfo?.phoneNo, pageModel.nonce, pageModel.countryCode, object : PayHttpAdapterCallback<PwdAuthSendSmsResponseType> {
            override fun onSucceed(responseType: PwdAuthSendSmsResponseType?) {
                // A sent SMS counts as success with an empty payload, and the response body is
                // ignored.
                verifyCallback?.onVerifyResult(buildSucceedResult(pageModel.requestID, ""))
            }

            override fun onFailed(errorInfo: String?, errorCode: Int?) {
                // Only errorInfo is passed on. errorCode is dropped.
                verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID, errorInfo))
            }
        }, loadingProgressListener)

    }
}
