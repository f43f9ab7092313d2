/*
 * Runs one identity check against the server and reports the outcome. A subclass supplies verify()
 * and a DataSetter; verifyRequestData builds a PwdAuthRequestType with neutral defaults, lets the
 * DataSetter overwrite them, and sends it through PayVerifyHttp.verifyIdentity with a loading
 * listener. Head code 100000 leads, sometimes after a success toast, through
 * interceptSuccessResult to verifySuccess and VerifyCallBack. Any other code goes to
 * onVerifyFailed, and a transport failure goes to handleFailed and reVerify. degradeVerify, mNonce
 * and verifyText are mutable state read when a request is built or a password check is started.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthResponseType
import ctrip.android.pay.verifycomponent.http.model.TouchPayInfo
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.common.view.dialog.CtripDialogHandleEvent
import org.json.JSONObject

/**
 * attachContext and pageModel may be null; UI calls pass a null fragment manager or context
 * straight through, and request fields then stay null.
 */
abstract class VerifyMethod(
    val attachContext: FragmentActivity?,
    val callBack: VerifyCallBack? = null,
    val pageModel: PayVerifyPageViewModel?
) {

    companion object {
        const val NEW_MODEL_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyc55z3BqtmMydgeQWQlgxUe8s0fiXGRvHKEeT+xXMada+h9NQXiA2CiZAiDyBmjd4VGuMVPDks6VXKuUcSuMYknaUUvMDz2NbUN+TYZscnCc7Stf615tcAIkt+lPNIxJHv8E6nhCWvha0ns/e75lu6QUoev27b27LgCvkPTQFiwIDAQAB"
        const val PRO_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
        const val FAT_NEW_MODEL_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYX0ntxQmxEu4YyYpUMzp44ORd2tz5clWs0t5ff3w0hbdp7RFoEF4YJZ5f4SNabhBGmQUXALr2P/9Uw8bDBJPyPLULGzvWCoaRF4SH6UkC4qKUEfZZCqO10sDxXx9XYBUtQTMkf/AN+VLWYYjbPVx+JlwFxCBOO2MFuO5WdnnGOwIDAQAB"
        const val FAT_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
    }

    /**
     * Built once at construction. If getTraceExt returns null, the keys are not added and logInfo
     * stays null; type is "full" only when pageModel exists and isFullScreen, so a null pageModel
     * gives "half".
     */
    var logInfo: Map<String, Any?>? = PayLogUtil.getTraceExt(pageModel?.orderInfo)?.apply {
        this["type"] = if (pageModel != null && pageModel.isFullScreen) "full" else "half"
        this["openRequestID"] = pageModel?.requestID
        this["source"] = pageModel?.source
        this["sourceToken"] = pageModel?.sourceToken
    }

    abstract fun verify(isModify: Boolean = false)
    /**
     * Copied into the request as degradeVerify each time verifyRequestData runs, so it must be set
     * before the call.
     */
    var degradeVerify = false
    var mNonce: String = ""
    /**
     * Passed to a new PasswordVerify only when verifyPassword is called with isModify true.
     */
    var verifyText = ""

    /**
     * No-op by default; handleFailed calls it after a transport failure so a subclass can restart
     * its own input.
     */
    open fun reVerify(){}

    abstract fun getDataSetter(): DataSetter

    /**
     * Defaults are set first so that getDataSetter().delegateDataSet overrides only the fields its
     * verification type needs; isModify is not sent and is only carried to handleSuccessRc.
     */
    protected open fun verifyRequestData(isModify: Boolean = false) {

        val httpRequestData = PwdAuthRequestType()
        httpRequestData.sourceToken = pageModel?.sourceToken
        httpRequestData.source = pageModel?.source
        httpRequestData.merchantId = pageModel?.merchantId
        httpRequestData.requestId = pageModel?.requestID
        httpRequestData.degradeVerify = degradeVerify
        httpRequestData.nonce = mNonce
        // Empty touch-pay values and fingerPrintType -1 act as the no-fingerprint baseline for
        // non-fingerprint checks.
        httpRequestData.touchPayInfo = TouchPayInfo().apply {
            keyGUID = ""
            touchPayToken = ""
            tokenSource = "PAY"
            fingerPrintType = -1
        }
        httpRequestData.fingerPrintOn = false
        httpRequestData.fingerPrintType = -1
        httpRequestData.phoneNo = ""
        httpRequestData.phoneCountryCode = null
        httpRequestData.smsCode = ""
        httpRequestData.authType = 0
        httpRequestData.faceRegToken = ""
        httpRequestData.pwdSource = if (CtripPayInit.isQunarApp()) "QUNAR" else "CTRIP"
        // Runs after the Qunar check, so when both app checks are true "ZHIXING" wins.
        if (CtripPayInit.isZXAPP()) {
            httpRequestData.pwdSource = "ZHIXING"
            httpRequestData.needConvertUid = "0"
        }
        // 子类在默认值之上填充各自的校验数据
        getDataSetter().delegateDataSet(httpRequestData)

        // 如果hideLoading，则使用透明loading
        val progressListener =
            if (pageModel?.hideLoading == true) PayUiUtil.getTransparentLoadingListener(
                attachContext?.supportFragmentManager,
                "pwdAuth"
            )
            else setVerifyLoading()

        PayVerifyHttp.verifyIdentity(
            httpRequestData,
            progressListener,
            object : PayHttpAdapterCallback<PwdAuthResponseType> {

                // extendData is stored before the result code is examined, so getFingerPrintStatus
                // in the code-9 branch of onVerifyFailed reads this response's data. A null model
                // clears it.
                override fun onSucceed(model: PwdAuthResponseType?) {
                    pageModel?.extendData = model?.extendData
                    handleSuccessRc(
                        model?.head?.code,
                        model?.head?.message,
                        isModify,
                        model?.token,
                        model?.supportDegradeVerify ?: false,
                        model?.degradeVerifyData,
                        model?.popPromptMsg,
                        model?.degradeToPwd
                    )
                }

                // errorCode is not used; every transport failure takes the same path.
                override fun onFailed(error: String?, errorCode: Int?) {
                    handleFailed(error)
                }
            }
        )

    }

    /**
     * The message argument is ignored and a fixed string is shown, then reVerify runs.
     */
    protected open fun handleFailed(msg: String?) {
        CommonUtil.showToast(
            PayResourcesUtil.getString(
                R.string.pay_auth_ali_get_Info_fail
            )
        )
        reVerify()
    }

    private fun handleSuccessRc(
        resultCode: Int?,
        resultMessage: String?,
        isModify: Boolean = false,
        token: String?,
        supportDegradeVerify: Boolean,
        degradeVerifyData: String?,
        popPromptMsg: String?,
        degradeToPwd: Boolean?
    ) {
        // Only 100000 counts as success. A null code reaches onVerifyFailed as -1 with an empty
        // message.
        if (resultCode != null && resultCode == 100000) {
            // A null notShowSuccess is treated like false, so the success toast is shown.
            if (pageModel != null && pageModel.notShowSuccess == true) {
                handleSuccess(token)
            } else {
                PayCustomDialogUtil.showPaymentSuccessToast(
                    attachContext?.supportFragmentManager,
                    PayResourcesUtil.getString(R.string.pay_verify_success_text),
                    object : CtripDialogHandleEvent {

                        // handleSuccess is deferred until the toast reports back, so the result
                        // reaches the caller only after the toast closes.
                        override fun callBack() {
                            handleSuccess(token)
                        }
                    })
            }
        } else {
            onVerifyFailed(
                resultCode ?: -1,
                resultMessage ?: "",
                supportDegradeVerify,
                degradeVerifyData,
                popPromptMsg,
                degradeToPwd
            )
        }

    }

    private fun handleSuccess(token: String?) {
        interceptSuccessResult(token) { verifySuccess(token) }
    }

    /**
     * Returns true only when the JSON holds fingerPrintStatus equal to 1; e.g.
     * {"fingerPrintStatus":0}, a missing key, empty input or unparsable text all give false.
     */
    fun getFingerPrintStatus(jsonString: String?): Boolean {
        return if (TextUtils.isEmpty(jsonString)) false
        else try {
            JSONObject(jsonString).optInt("fingerPrintStatus", 0) == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Default loading dialog; verifyRequestData uses it unless pageModel.hideLoading is true.
     */
    open fun setVerifyLoading(): LoadingProgressListener {
        return object : LoadingProgressListener {

            override fun dismissProgress() {
                PayCustomDialogUtil.dismissCustomLoading(attachContext?.supportFragmentManager)
            }

            override fun showProgress() {
                PayCustomDialogUtil.showCustomLoading(
                    attachContext?.supportFragmentManager,
                    PayResourcesUtil.getString(R.string.pay_verify_loading_text)
                )
            }
        }
    }

    /**
     * Example: popPromptMsg "  " is blank, so dialogMsg falls back to resultMessage. dialogMsg is
     * only shown for code 9; the type branches below show resultMessage.
     */
    open fun onVerifyFailed(
        resultCode: Int,
        resultMessage: String,
        supportDegradeVerify: Boolean,
        degradeVerifyData: String?,
        popPromptMsg: String?,
        degradeToPwd: Boolean?
    ) {
        // 弹窗文案优先用服务端返回的PopPromptMsg，否则用resultMessage
        var dialogMsg = popPromptMsg.takeIf { !it.isNullOrBlank() } ?: resultMessage
        // Code 9 shows a confirm dialog whatever the runtime type and returns, so the type
        // branches are skipped.
        if (resultCode == 9) {
            AlertUtils.showSingleButtonExcute(
                attachContext,
                dialogMsg,
                PayResourcesUtil.getString(R.string.pay_determine),
                object : CtripDialogHandleEvent {
                    override fun callBack() {
                        // When the last response reported fingerprint status 1, the stored
                        // fingerprint token is removed before password entry starts.
                        if (this@VerifyMethod.getFingerPrintStatus(pageModel?.extendData)) {
                            PayLogUtil.payLogDevTrace("o_pay_password_clear_fptoken") //清空指纹设备Token
                            CtripPayInit.getPasswordImpl()?.removeFpToken()
                        }
                        verifyPassword()
                    }

                }
            )
            return
        }
        // The reaction is chosen by runtime type. A subclass not listed here gets no feedback, and
        // PayFaceAuthVerify gets a toast without a retry.
        if (this is PayFaceAuthVerify) {
            CommonUtil.showToast(resultMessage)
        } else if (this is PasswordVerify) {
            showError(resultMessage)
            verifyPassword()
        } else if (this is PaySMSVerify) {
            CommonUtil.showToast(resultMessage)
            clearSMSCode()
        } else if (this is FingerVerify) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint1))
            verifyPassword()
        }
    }

    protected fun goForgetPasswordPage(){
        callBack?.onForgetPassword()
    }

    /**
     * Default runs the callback at once; an override can delay or suppress verifySuccess, since
     * handleSuccess passes it as the callback.
     */
    open fun interceptSuccessResult(token: String?, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * A PasswordVerify only clears its input. Any other type builds a new PasswordVerify with
     * itself as the first argument and starts it. onVerifyFailed calls this with isModify false,
     * so verifyText is not copied there.
     */
    protected open fun verifyPassword(isModify: Boolean = false) {
        if (this is PasswordVerify) {
            this.clearPWD()
        } else {
            val verify = PasswordVerify(this, pageModel)
            if (isModify) verify.verifyText = this.verifyText
            verify.verify(isModify)
        }
    }

    /**
     * Reports a failed result with an empty message and status 3.
     */
    protected fun verifyCancel() {
        callBack?.onVerifyResult(
            buildFailedResult(
                pageModel?.requestID,
                "",
                3
            )
        )
    }

    protected open fun verifySuccess(token: String?) {
        callBack?.onVerifyResult(buildSucceedResult(pageModel?.requestID, token))
    }


    /**
     * Receives the final JSON result and the forget-password request from goForgetPasswordPage.
     */
    interface VerifyCallBack {
        fun onVerifyResult(json: JSONObject?)
        fun refreshComponent()
        fun onForgetPassword()
    }
}
