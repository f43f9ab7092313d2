/*
 * Runs an API-only verification of password, touch-pay token or SMS code, chosen by
 * pageModel.apiCallType, and reports the outcome through callBack. verify() goes straight to the
 * inherited verifyRequestData, and getDataSetter supplies the DataSetter that fills the
 * PwdAuthRequestType. Each branch writes its type-specific fields and then builds a "d=…&n=…&t=…"
 * string from mNonce and the current time. That string is RSA-encrypted with the test or
 * production key, chosen by Env.isTestEnv, and stored Base64-encoded in sdata. The overridden
 * hooks then handle the result: a success may first refresh the system fingerprint, and a failure
 * is turned into a failed result or a degrade dialog.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.foundation.util.RSAUtil
import java.net.URLEncoder

/**
 * Only one of these two keys is used per request: each branch starts from the test key and swaps
 * in the production key whenever Env.isTestEnv() is false.
 */
private const val RSA_PUBLIC_TEST_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
private const val RSA_PUBLIC_PRODUCT_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"

class PayOnlyApiVerify: VerifyMethod {
    /**
     * Read only by the apiCallType 2 branch; a null touchInfo or token is sent to
     * FingerSecurityUtil as an empty string.
     */
    val touchInfo: TouchPayInformation?
    val deviceInfosModel: CtripPaymentDeviceInfosModel?
    constructor(mContext: FragmentActivity?, touchInfoInput: TouchPayInformation? = null, infosModel: CtripPaymentDeviceInfosModel? = null, callBack: VerifyMethod.VerifyCallBack?, pageModel: PayVerifyPageViewModel?) : super(mContext, callBack, pageModel) {
        // Both fields are set once here and may stay null, since the constructor defaults both
        // inputs to null.
        touchInfo = touchInfoInput
        deviceInfosModel = infosModel
    }
    /**
     * isModify is ignored, so every call sends the request built by getDataSetter.
     */
    override fun verify(isModify: Boolean) {
        verifyRequestData()
    }

    override fun setVerifyLoading(): LoadingProgressListener {
        if (CtripPayInit.isCtripAPP()) {
            // In the Ctrip app this prefers the trip loading listener, but falls back to the base
            // listener when that lookup returns null, including when attachContext is null.
            return PayUiUtil.getTripPayLoadingListener(attachContext?.getSupportFragmentManager()) ?: super.setVerifyLoading()
        } else {
            return super.setVerifyLoading()
        }
    }

    override fun handleFailed(msg: String?) {
        // The message is wrapped with the page's requestID, with no extra result code.
        callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, msg))
    }

    override fun interceptSuccessResult(token: String?, callback: (() -> Unit)?) {
        // Only the password type (1) checks for a changed system fingerprint, reopening it after
        // the password has succeeded.
        if (pageModel?.apiCallType == 1) {
            if (CtripPayInit.getPasswordImpl()?.isSystemFingerprintChanged() == true) {
                CtripPayInit.getPasswordImpl()?.let {
                    PayLogUtil.logDevTrace("o_pay_check_biometrics_change", pageModel?.getLogExtData("指纹信息变更-密码验证成功更新指纹密钥"))
                    it.reopenSystemFingerprint()
                }
            }
        }
        // The callback runs last, after any fingerprint reopen, and runs whether or not that
        // branch was taken.
        if (callback != null) callback.invoke()
    }

    /**
     * The checks run in order, and the first two return early. Example: apiCallType 2 with
     * degradeToPwd true reports code 7 without clearing the stored token.
     */
    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?, degradeToPwd: Boolean?) {
        if (degradeToPwd == true && pageModel?.apiCallType == 2) {
            callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, resultMessage, 7))
            return
        }
        // When getFingerPrintStatus is true for type 2, the local fp token is removed before code
        // 7 is reported, so the token is gone by the time the caller reacts.
        if (pageModel?.apiCallType == 2
            && getFingerPrintStatus(pageModel?.extendData)) {
            PayLogUtil.logDevTrace("o_pay_password_clear_fptoken", pageModel?.getLogExtData("指纹验证失败-清除本地指纹密钥"))
            CtripPayInit.getPasswordImpl()?.removeFpToken()
            callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, resultMessage, 7))
            return
        }
        // Resultcode 2 opens the lock dialog whether or not supportDegradeVerify is set.
        // Resultcode 3 opens the times-tip dialog only when it is set; otherwise it falls through
        // to the plain failure below.
        if (pageModel?.apiCallType == 1 && resultCode == 2 && pageModel?.isNewDegrade == true) {
            //新降级样式#2
            PwdDegradePresenter(callBack, pageModel).lockDegradeDialog(attachContext, ViewUtil.checkString(popPromptMsg, resultMessage), supportDegradeVerify, degradeVerifyData)
        } else if (pageModel?.apiCallType == 1 && resultCode == 3 && supportDegradeVerify && pageModel?.isNewDegrade == true) {
            //新降级样式#3
            PwdDegradePresenter(callBack, pageModel).timesTipDegradeDialog(attachContext,  ViewUtil.checkString(popPromptMsg, resultMessage), true, degradeVerifyData)
        } else {
            // With a null callBack, nothing is reported on this path.
            callBack?.let { verifyCallBack ->
                val failJson = buildFailedResult(pageModel?.requestID, resultMessage)
                // Example: type 1, resultCode 3 and supportDegradeVerify false reach here, and
                // extData is built with its last flag false because resultCode is not 2.
                if (resultCode == 3 || resultCode == 2) {
                    //旧降级样式#1
                    failJson.put("extData", buildeDegradeVerifyData(supportDegradeVerify, degradeVerifyData, pageModel?.forgotPasswordUrl, resultCode == 2))
                }
                verifyCallBack.onVerifyResult(failJson)
            }
        }
    }

    /**
     * Only apiCallType 1, 2 and 3 are handled; any other value leaves the request untouched.
     */
    override fun getDataSetter(): DataSetter {
        return object : DataSetter {
            override fun delegateDataSet(request: PwdAuthRequestType) {
                if (pageModel?.apiCallType == 1) {
                    payFullLinkLog("o_pay_start_verify_type","前置密码验证",pageModel?.getLogExtData("前置密码验证"))
                    request.authType = 0
                    // If encryption throws, the exception is logged under this name and swallowed,
                    // so the request goes out with whatever fields were set before the failure.
                    customTry("o_pay_verifypassword_encode_error") {
                        val pwd = pageModel?.authInfo?.password
                        val encodePwd = PassWordEncryptUtil.encryptPasswordWithWarn(pwd)
                        val ts = System.currentTimeMillis()
                        // A null encrypted password yields an empty d value, for example
                        // "d=&n=<nonce>&t=<millis>".
                        var info = "d=" + URLEncoder.encode(encodePwd?:"", "UTF-8") + "&n=" + mNonce + "&t=" + ts
                        var publicKey = RSA_PUBLIC_TEST_KEY
                        if (!Env.isTestEnv()) {
                            publicKey = RSA_PUBLIC_PRODUCT_KEY
                        }
                        val encodeByte = RSAUtil.encryptByPublicKey(info.toByteArray(), publicKey)
                        // Flag 2 is Base64.NO_WRAP, so the encoded value contains no line breaks.
                        request.sdata = Base64.encodeToString(encodeByte, 2)
                        // pwdVersion is set only after sdata has been encoded without throwing.
                        request.pwdVersion = "2.0"
                        if (CtripPayInit.isZXAPP()) {
                            val tempPwd = PassWordEncryptUtil.getZXMD5(ViewUtil.checkString(pageModel?.authInfo?.password))
                            // The timestamp is read again here, so t can differ from the one sent
                            // in sdata.
                            info = "d=" + URLEncoder.encode(tempPwd ?: "", "UTF-8") + "&n=" + mNonce + "&t=" + System.currentTimeMillis()
                            // ZX app additionally sends the MD5 password in chunked encryption
                            request.externalPwd = Base64.encodeToString(PassWordEncryptUtil.encryptWithChunking(info, publicKey), 2)
                        }
                    }
                } else if (pageModel?.apiCallType == 2) {
                    payFullLinkLog("o_pay_start_verify_type","前置指纹验证",pageModel?.getLogExtData("前置指纹验证"))
                    request.authType = 0
                    // keyGUID comes from the device model and may be null when no infosModel was
                    // given.
                    request.touchPayInfo.keyGUID = deviceInfosModel?.mKeyGUID
                    request.touchPayInfo.touchPayToken = FingerSecurityUtil.getEncodedToken(touchInfo?.touchPayToken ?: "")
                    request.touchPayInfo.fingerPrintType = 0
                    request.fingerPrintType = 0
                    customTry("o_pay_verifyfinger_encode_error") {
                        // There is no secret in d here; sdata carries only the nonce and the time.
                        val info = "d=" + "&n=" + mNonce + "&t=" + System.currentTimeMillis()
                        var publicKey = RSA_PUBLIC_TEST_KEY
                        if (!Env.isTestEnv()) {
                            publicKey = RSA_PUBLIC_PRODUCT_KEY
                        }
                        val encodeByte = RSAUtil.encryptByPublicKey(info.toByteArray(), publicKey)
                        request.sdata = Base64.encodeToString(encodeByte, 2)
                    }
                } else if (pageModel?.apiCallType == 3) {
                    payFullLinkLog("o_pay_start_verify_type","前置短信验证",pageModel?.getLogExtData("前置短信验证"))
                    // SMS is the only type that sets authType to 1; types 1 and 2 use 0.
                    request.authType = 1
                    // Missing phone, code or country values are sent as empty strings, not null.
                    request.phoneNo = pageModel?.authInfo?.phoneNo ?: ""
                    request.smsCode = pageModel?.authInfo?.smsCode ?: ""
                    request.phoneCountryCode = pageModel?.countryCode ?: ""
                    customTry("o_pay_verifysms_encode_error") {
                        val info = "d=" + "&n=" + mNonce + "&t=" + System.currentTimeMillis()
                        var publicKey = RSA_PUBLIC_TEST_KEY
                        if (!Env.isTestEnv()) {
                            publicKey = RSA_PUBLIC_PRODUCT_KEY
                        }
                        val encodeByte = RSAUtil.encryptByPublicKey(info.toByteArray(), publicKey)
                        request.sdata = Base64.encodeToString(encodeByte, 2)
                    }
                }
            }

        }
    }

    /**
     * This catches Exception only; errors that are not Exceptions still propagate to the caller.
     */
    private fun customTry(name:String,codeBlock:() -> Unit ){
        try {
            codeBlock()
        }catch (e:Exception){
            PayLogUtil.logExceptionWithDevTrace(e,name)
            e.printStackTrace()
        }
    }
}
