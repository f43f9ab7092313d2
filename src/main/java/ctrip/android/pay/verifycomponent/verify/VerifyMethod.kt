/*
 * Base for the identity-check steps of the pay verify component: each subclass supplies the
 * request data and its own UI, and this class sends the check and turns the answer into callbacks.
 * verifyRequestData fills a PwdAuthRequest through getDataSetter and sends it over HTTP or SOTP,
 * depending on PayPasswordUtil.isHttp. Both answers go through handleSuccessRc. On result code 0
 * it shows an optional success toast, then passes the token through interceptSuccessResult to
 * VerifyCallBack.onVerifyResult with resultCode 1. Any other code goes to onVerifyFailed, which
 * picks a dialog, a toast or a fallback to password entry based on the code and the subclass.
 * mNonce and degradeVerify are read when a request is built, and notShowSuccess is read when its
 * answer arrives.
 */
package ctrip.android.pay.verifycomponent.verify

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthResponseType
import ctrip.android.pay.verifycomponent.http.model.TouchPayInfo
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthRequest
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthResponse
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.business.comm.SOTPClient
import org.json.JSONObject

/**
 * Every outcome reaches the caller only through callBack; when it is null, cancel, success and
 * forget-password events are not delivered, though dialogs and toasts still appear.
 */
abstract class VerifyMethod(val attachContext: FragmentActivity, val requestID: String, val callBack: VerifyCallBack? = null, val pageModel: PayVerifyPageViewModel?) {
    /**
     * Sent as degradeVerify in both the HTTP and the SOTP request.
     */
    var degradeVerify: Boolean = false
    var fingerPrintType: Int = 0
    /**
     * Nonce sent with each verify request on both transports.
     */
    var mNonce: String = ""
    /**
     * When true, a successful check skips the success toast and reports the token at once.
     */
    var notShowSuccess: Boolean = false
    /**
     * Prompt text handed to the PasswordVerify created by verifyPassword, only when isModify is
     * true.
     */
    var verifyText: String = ""
    /**
     * Trace map built in init; it stays null when PayLogUtil gives no trace map for the order.
     */
    var logInfo: MutableMap<String, Any?>? = null

    /**
     * Each subclass fills the auth request fields here; the HTTP path calls it once per request,
     * and the SOTP path passes the setter to its client.
     */
    abstract fun getDataSetter(): DataSetter<PwdAuthRequest>

    /**
     * Called after a transport failure so the subclass can let the user try again.
     */
    abstract fun reVerify()

    /**
     * With isModify true, a successful check also refreshes fingerprint IDs, and verifyText is
     * carried into any password fallback.
     */
    abstract fun verify(isModify: Boolean = false)

    init {
        // Adds the page type (full or half screen), the open request ID, source and sourceToken; a
        // null map skips all of this.
        val traceExt: MutableMap<String, Any?>? = PayLogUtil.getTraceExt(pageModel?.orderInfo)
        if (traceExt != null) {
            traceExt["type"] = if (pageModel?.isFullScreen == true) "full" else "half"
            traceExt["openRequestID"] = requestID
            traceExt["source"] = pageModel?.source
            traceExt["sourceToken"] = pageModel?.sourceToken
        }
        this.logInfo = traceExt
    }

    protected open fun verifyRequestData(isModify: Boolean = false) {
        // Drives the custom loading dialog on the activity's fragment manager, and both transports
        // use it around the request.
        val loadingProgressListener = object : LoadingProgressListener {
            override fun dismissProgress() {
                PayCustomDialogUtil.dismissCustomLoading(attachContext.supportFragmentManager)
            }

            override fun showProgress() {
                PayCustomDialogUtil.showCustomLoading(attachContext.supportFragmentManager, PayResourcesUtil.getString(R.string.pay_verify_loading_text))
            }
        }
        // The setter fills a PwdAuthRequest, and its fields are then copied one by one into the
        // HTTP PwdAuthRequestType, so a field the setter adds reaches the server only if it is
        // also copied here.
        if (PayPasswordUtil.isHttp()) {
            val pwdAuthRequestType = PwdAuthRequestType()
            val pwdAuthRequest = PwdAuthRequest()
            getDataSetter().delegateDataSet(pwdAuthRequest)
            pwdAuthRequestType.sourceToken = pageModel?.sourceToken
            pwdAuthRequestType.source = pageModel?.source
            pwdAuthRequestType.merchantId = pageModel?.merchantId
            pwdAuthRequestType.requestId = requestID
            pwdAuthRequestType.sdata = pwdAuthRequest.sdata
            // Fingerprint data is nested in its own TouchPayInfo, and the model's token becomes
            // touchPayToken.
            val touchPayInfo = TouchPayInfo()
            touchPayInfo.keyGUID = pwdAuthRequest.touchPayInfoModel.keyGUID
            touchPayInfo.touchPayToken = pwdAuthRequest.touchPayInfoModel.token
            touchPayInfo.tokenSource = pwdAuthRequest.touchPayInfoModel.tokenSource
            touchPayInfo.fingerPrintType = pwdAuthRequest.touchPayInfoModel.fingerPrintType
            pwdAuthRequestType.touchPayInfo = touchPayInfo
            pwdAuthRequestType.fingerPrintOn = pwdAuthRequest.fingerPrintOn
            // Takes the setter's fingerPrintOnType, not this class's fingerPrintType field.
            pwdAuthRequestType.fingerPrintType = pwdAuthRequest.fingerPrintOnType
            pwdAuthRequestType.authType = pwdAuthRequest.authType
            pwdAuthRequestType.phoneNo = pwdAuthRequest.phoneNo
            pwdAuthRequestType.smsCode = pwdAuthRequest.smsCode
            pwdAuthRequestType.faceRegToken = pwdAuthRequest.faceRegToken
            pwdAuthRequestType.degradeVerify = degradeVerify
            pwdAuthRequestType.nonce = mNonce
            // Example: head code 100000 becomes result code 0 and succeeds; a missing head gives
            // -1, which onVerifyFailed handles in its per-subclass branch.
            PayVerifyHttp.verifyIdentity(pwdAuthRequestType, loadingProgressListener, object : PayHttpCallback<PwdAuthResponseType> {
                override fun onSucceed(pwdAuthResponseType: PwdAuthResponseType?) {
                    // A head code of 100000 means success; otherwise the head code (or -1) is the failure code
                    val resultCode = if (pwdAuthResponseType?.head?.code == 100000) 0 else pwdAuthResponseType?.head?.code ?: -1
                    // The answer's extendData replaces the page model's value whether the check
                    // passed or not.
                    pageModel?.extendData = pwdAuthResponseType?.extendData
                    handleSuccessRc(resultCode, pwdAuthResponseType?.head?.message, isModify, pwdAuthResponseType?.token, pwdAuthResponseType?.supportDegradeVerify ?: false, pwdAuthResponseType?.degradeVerifyData, pwdAuthResponseType?.popPromptMsg)
                }

                override fun onFailed(cTHTTPError: CTHTTPError<out CTHTTPRequest<*>>?) {
                    // The user sees a toast and the subclass restarts through reVerify; nothing is
                    // sent to callBack.
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_auth_ali_get_Info_fail))
                    reVerify()
                }
            })
            // Returning here stops the SOTP request from also being sent.
            return
        }
        // The result code of the SOTP response is used as it is, with 0 meaning success.
        PayVerifySotpClient.verifyIdentity(requestID, pageModel?.source, pageModel?.sourceToken, mNonce, degradeVerify, getDataSetter(), loadingProgressListener, object : PaySOTPCallback<PwdAuthResponse> {
            override fun onSucceed(response: PwdAuthResponse) {
                pageModel?.extendData = response.extendData
                handleSuccessRc(response.result, response.resultMessage, isModify, response.token, response.supportDegradeVerify, response.degradeVerifyData, response.popPromptMsg)
            }

            override fun onFailed(sOTPError: SOTPClient.SOTPError?) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_auth_ali_get_Info_fail))
                reVerify()
            }
        })
    }

    /**
     * Falls back to password entry: a PasswordVerify calls its own clearPWD and returns, while any
     * other method starts a new PasswordVerify.
     */
    protected open fun verifyPassword(isModify: Boolean = false) {
        if (this is PasswordVerify) {
            clearPWD()
            return
        }
        val passwordVerify = PasswordVerify(this, pageModel)
        if (isModify) {
            passwordVerify.verifyText = verifyText
        }
        passwordVerify.verify(isModify)
    }

    /**
     * resultCode 3 in the callback JSON marks a cancel; it is separate from the server's result
     * codes.
     */
    protected fun verifyCancel() {
        val jSONObject = JSONObject()
        jSONObject.put("resultCode", 3)
        callBack?.onVerifyResult(jSONObject)
    }

    protected fun goForgetPasswordPage() {
        callBack?.onForgetPassword()
    }

    /**
     * Reports resultCode 1 with the token, and a null token is sent as an empty string.
     */
    private fun verifySuccess(token: String?) {
        val jSONObject = JSONObject()
        jSONObject.put("token", token ?: "")
        jSONObject.put("resultCode", 1)
        callBack?.onVerifyResult(jSONObject)
    }

    /**
     * The base runs callback straight away; an override that never invokes it stops verifySuccess
     * from reporting.
     */
    open fun interceptSuccessResult(token: String?, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    open fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?) {
        // The pop prompt message takes precedence over the result message in dialogs
        val message = if (!popPromptMsg.isNullOrBlank()) popPromptMsg else resultMessage
        // Code 2 shows a dialog whose buttons call verifyCancel or goForgetPasswordPage.
        if (resultCode == 2) {
            AlertUtils.showExcute(attachContext, message, PayResourcesUtil.getString(R.string.pay_cancel), PayResourcesUtil.getString(R.string.pay_str_reset_password), {
                verifyCancel()
            }, {
                goForgetPasswordPage()
            }, false, "")
            return
        }
        // Codes 3 and 9 skip this block and reach the single-button alert at the end.
        if (resultCode != 3) {
            // Code 6 shows a dialog whose first button asks for the forget-password page and whose
            // second cancels, the opposite order from code 2.
            if (resultCode == 6) {
                AlertUtils.showExcute(attachContext, message, PayResourcesUtil.getString(R.string.pay_go_to_set), PayResourcesUtil.getString(R.string.cancel), {
                    goForgetPasswordPage()
                }, {
                    verifyCancel()
                }, false, "")
                return
            } else if (resultCode != 9) {
                if (this is PayFaceAuthVerify) {
                    CommonUtil.showToast(resultMessage)
                    return
                }
                if (this !is PasswordVerify) {
                    if (this is PaySMSVerify) {
                        CommonUtil.showToast(resultMessage)
                        clearSMSCode()
                        return
                    }
                    return
                }
                showError(resultMessage)
                verifyPassword()
                return
            }
        }
        // Reached only for codes 3 and 9, with a single confirm button that falls back to password
        // entry.
        AlertUtils.showSingleButtonExcute(attachContext, message, PayResourcesUtil.getString(R.string.pay_determine)) {
            verifyPassword()
        }
    }

    /**
     * A null code is treated as a failure and passed on as -1, and a null message as an empty one.
     */
    private fun handleSuccessRc(resultCode: Int?, resultMessage: String?, isModify: Boolean = false, token: String?, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?) {
        if (resultCode == null || resultCode != 0) {
            onVerifyFailed(resultCode ?: -1, resultMessage ?: "", supportDegradeVerify, degradeVerifyData, popPromptMsg)
        } else {
            // With isModify true, fingerprint IDs are refreshed before anything is reported.
            if (isModify) {
                FingerprintFacade.updateFingerprintIds()
            }
            if (notShowSuccess) {
                handleSuccess(token)
            } else {
                // The token is reported only once the success toast runs its callback.
                PayCustomDialogUtil.showPaymentSuccessToast(attachContext.supportFragmentManager, PayResourcesUtil.getString(R.string.pay_verify_success_text)) {
                    handleSuccess(token)
                }
            }
        }
    }

    private fun handleSuccess(token: String?) {
        // A local function, so that a function reference can be passed to interceptSuccessResult.
        fun successCallback() {
            verifySuccess(token)
        }
        interceptSuccessResult(token, ::successCallback)
    }

    /**
     * onVerifyResult gets JSON holding resultCode 1 plus token on success, or resultCode 3 on
     * cancel.
     */
    interface VerifyCallBack {
        fun onForgetPassword()

        fun onVerifyResult(json: JSONObject)

        fun refreshComponent()
    }

    companion object {
        const val FAT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
        const val PRO_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
    }
}
