/*
 * Runs fingerprint verification for the payment verify flow and falls back to password entry when
 * fingerprints cannot be used. verify first checks whether the enrolled fingerprints changed, then
 * either switches to password with a notice or calls startFingerPay. startFingerPay asks
 * FingerVerifyMonitor whether to downgrade, then drives the FingerPass prompt. On success,
 * FingerInfoControl stores the encoded token and posts to a handler that continues with
 * verifyRequestData. When mFingerFailedCallback2 is set, it receives the fingerprint data and the
 * password fallback in place of the base class flow; otherwise FingerDataSetter fills the auth
 * request.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.PayPwdLogError
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil

class FingerVerify(attachContext: FragmentActivity?, val mDeviceInfosModel: CtripPaymentDeviceInfosModel?, callBack: VerifyMethod.VerifyCallBack? = null, pageModel: PayVerifyPageViewModel?) :
    VerifyMethod(attachContext, callBack, pageModel) {


    /**
     * Invoked after the base failure handling, and only for result codes 9 and 0x17 (23).
     */
    var mFingerFailedCallback: CtripDialogHandleEvent? = null

    /**
     * When non-null, this callback takes over both verifyRequestData and verifyPassword, so the
     * base class request and password flow are bypassed.
     */
    var mFingerFailedCallback2: FingerVerifyCallback? = null

    /**
     * Handed to FingerInfoControl.setFingerPayInfo after a successful identification.
     */
    var mFingerData:TouchPayInfoModel = TouchPayInfoModel()

    /**
     * Raw token; every place that sends it encodes it first through
     * FingerSecurityUtil.getEncodedToken.
     */
    var mPayToken = ""

    override fun getDataSetter(): DataSetter {
        return FingerDataSetter()
    }

    /**
     * Unlike verify, this skips the fingerprint-modified check and goes straight to the prompt.
     */
    override fun reVerify() {
        startFingerPay()
    }

    override fun verify(isModify: Boolean) {
        payFullLinkLog("o_pay_start_verify_type", "指纹验证")
        // Marks fingerprint as the auth method; FingerDataSetter sets the same value again when
        // the request is built.
        pageModel?.resultAuthCode = 2
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(isModified: Boolean) {
                // Changed fingerprints force password entry with isModify true and a prompt
                // telling the user about the change.
                if (isModified) {
                    verifyText = PayResourcesUtil.getString(R.string.pay_finger_modified)
                    verifyPassword(true)
                } else {
                    startFingerPay()
                }
            }
        })
    }

    private fun startFingerPay() {
        // Unsupported devices fall back before the monitor is consulted, so no monitor entry is
        // written or cleared on this path.
        if (!FingerPassUtil.isDeviceSupportFinger(attachContext)) {
            verifyPassword()
            return
        }
        // True when an earlier attempt stored its start entry and never reported a result.
        // Reporting "Downgrade" clears that entry, so the next attempt tries fingerprint again.
        if (FingerVerifyMonitor.startFingerVerify(pageModel)) {
            verifyPassword()
            FingerVerifyMonitor.fingerVerifyResult(0,"Downgrade")
            return
        }
        // Only fills in the default prompt when none is set, so text that is already present is
        // kept.
        if (TextUtils.isEmpty(verifyText)) {
            verifyText = PayResourcesUtil.getString(R.string.pay_finger_verify_text)
        }

        val fingerPass = FingerPass.getInstance(attachContext)
        // The first argument is true only when the A/B value NewFingerSwitch is "B". A false
        // return means the prompt could not start, which leads to the else branch.
        if (fingerPass.identifyFinger(pageModel?.abTestInfo?.NewFingerSwitch == "B", attachContext, true, verifyText, object : FingerPass.FingerIdentifyListener {
                override fun onIdentifySuccess(resultCode: Int) {
                    FingerVerifyMonitor.fingerVerifyResult(resultCode,"Success")
                    // Any message this handler receives continues the flow with verifyRequestData.
                    val handler = Handler(object : Handler.Callback {
                        override fun handleMessage(msg: Message): Boolean {
                            verifyRequestData()
                            return true
                        }
                    })
                    FingerInfoControl.setFingerPayInfo(mFingerData, FingerSecurityUtil.getEncodedToken(mPayToken), handler)
                }

                override fun onIdentifyFail(resultCode: Int) {
                    FingerVerifyMonitor.fingerVerifyResult(resultCode,"Fail")
                    verifyPassword()
                }

                override fun onIdentifyCancel(resultCode: Int) {
                    FingerVerifyMonitor.fingerVerifyResult(resultCode,"Cancel")
                    // Code 1004 falls back to password. isCallCancelOnStop or code 1003 cancels
                    // verification. Any other cancel restarts the prompt, which calls the
                    // monitor's start check again.
                    if (resultCode == 1004) {
                        verifyPassword()
                    } else if (fingerPass.isCallCancelOnStop || resultCode == 1003) {
                        verifyCancel()
                    } else {
                        startFingerPay()
                    }
                }

                override fun onCallPasswordFromFingerDialog() {
                    FingerVerifyMonitor.fingerVerifyResult(0,"Switch")
                    verifyPassword()
                }
            })) {

        } else {
            FingerVerifyMonitor.fingerVerifyResult(-1,"Fail")
            verifyPassword()
        }
    }

    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?, degradeToPwd: Boolean?) {
        super.onVerifyFailed(resultCode, resultMessage, supportDegradeVerify, degradeVerifyData, popPromptMsg, degradeToPwd)
        // Only these two codes reach mFingerFailedCallback; all other failures get just the base
        // handling.
        if (resultCode == 9 || resultCode == 0x17) {
            if (mFingerFailedCallback != null)
                mFingerFailedCallback?.callBack()
        }
    }

    override fun verifyRequestData(isModify : Boolean) {
        if (mFingerFailedCallback2 != null) {
            // Builds a fresh model rather than reusing mFingerData, with the same fingerPrintType
            // 0 that FingerDataSetter uses.
            val fingerPayInfoModel = TouchPayInfoModel()
            fingerPayInfoModel.deviceInfoModel = mDeviceInfosModel?.mPayDeviceInformationModel
            fingerPayInfoModel.keyGUID = mDeviceInfosModel?.mKeyGUID
            fingerPayInfoModel.token = FingerSecurityUtil.getEncodedToken(mPayToken)
            fingerPayInfoModel.fingerPrintType = 0
            mFingerFailedCallback2?.fingerData(fingerPayInfoModel)
        } else {
            super.verifyRequestData(isModify)
        }
    }

    override fun verifyPassword(isModify: Boolean) {
        if (mFingerFailedCallback2 != null) {
            mFingerFailedCallback2?.verifyPassword(isModify)
        } else {
            super.verifyPassword(isModify)
        }
    }

    interface FingerVerifyCallback {
        fun fingerData(touchPayInfo: TouchPayInfoModel?)
        fun verifyPassword(isModify: Boolean = false)
        fun onCancel()
    }

    inner class FingerDataSetter : DataSetter {
        /**
         * A missing token or key GUID only sends a warning log; the request is still filled and
         * sent.
         */
        override fun delegateDataSet(request: PwdAuthRequestType) {
            pageModel?.resultAuthCode = 2
            request.touchPayInfo.keyGUID = mDeviceInfosModel?.mKeyGUID
            request.touchPayInfo.touchPayToken = FingerSecurityUtil.getEncodedToken(mPayToken)
            request.touchPayInfo.fingerPrintType = 0
            request.fingerPrintType = 0
            if(TextUtils.isEmpty(request.touchPayInfo.touchPayToken))
                PayPasswordUtil.sendWarnLog(PayPwdLogError.PAY_VERIFY_PASSWORD_TOKEN_ERROE)
            if (TextUtils.isEmpty(mDeviceInfosModel?.mKeyGUID))
                PayPasswordUtil.sendWarnLog(PayPwdLogError.PAY_VERIFY_PASSWORD_KGUID_ERROE)

            try {
                // The payload carries an empty d, mNonce and the current time in milliseconds. It
                // is RSA-encrypted with the public key selected by Env.isTestEnv, then
                // Base64-encoded with NO_WRAP so it stays on one line.
                val fingerSendData = "d=&n=$mNonce&t=${System.currentTimeMillis()}"
                request.sdata = android.util.Base64.encodeToString(RSAUtil.encryptByPublicKey(fingerSendData.toByteArray(),
                        if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                        else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"), android.util.Base64.NO_WRAP)
            }catch (e:Exception) {
                // On failure sdata keeps whatever value it had before; the error is only logged.
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_verifyfinger_encode_error")
            }
        }
    }
}
