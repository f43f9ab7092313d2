/*
 * Runs bank-card verification as a VerifyMethod. verify logs the start, sets the page model's
 * resultAuthCode and calls the inherited verifyRequestData. The DataSetter fills the auth request:
 * it sets the auth type and attaches a Base64 payload made by RSA-encrypting mNonce and the
 * current time, with the public key chosen by test or production environment. Success and both
 * failure paths report straight to the callback with the page model's requestID, and no degrade
 * handling happens here.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.foundation.util.RSAUtil

/**
 * 降级银行卡验证方案
 */
class PayDegradeToBankCardVerify : VerifyMethod {

    constructor(attachContext: FragmentActivity, callBack: VerifyCallBack?, pageModel: PayVerifyPageViewModel?) : super(attachContext, callBack, pageModel)

    /**
     * The degrade arguments, resultCode and popPromptMsg are ignored, and only resultMessage
     * reaches the callback.
     */
    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean,
                                degradeVerifyData: String?, popPromptMsg: String?, degradeToPwd: Boolean?) {
        callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, resultMessage))
    }

    override fun verifySuccess(token: String?) {
        // The success result carries the token and the fixed value 8.
        callBack?.onVerifyResult(buildSucceedResult(pageModel?.requestID, token, 8))
    }

    override fun handleFailed(msg: String?) {
        callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, msg))
    }

    override fun verify(isModify: Boolean) {

        payFullLinkLog("o_pay_start_verify_type", "银行卡验证")
        // This is set before the request is sent, and delegateDataSet sets the same value again
        // when it fills the request.
        pageModel?.resultAuthCode = 5
        verifyRequestData()
    }

    override fun getDataSetter() = object : DataSetter {
        override fun delegateDataSet(request: PwdAuthRequestType) {
            request.authType = 3
            pageModel?.resultAuthCode = 5
            // authType and resultAuthCode are assigned outside customTry, so they are set before
            // the encryption starts.
            ViewUtil.customTry(this) {
                // nonce and timestamp, encrypted with the environment's RSA public key
                val data = "d=&n=$mNonce&t=${System.currentTimeMillis()}"
                // The timestamp is in milliseconds, so two calls made at different times produce
                // different plaintexts. The key literal is chosen only by Env.isTestEnv().
                val encryptByPublicKey = RSAUtil.encryptByPublicKey(data.toByteArray(), if (Env.isTestEnv())
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB")

                // NO_WRAP keeps the encoded ciphertext on one line, with no line breaks.
                request.sdata = Base64.encodeToString(encryptByPublicKey, Base64.NO_WRAP)
            }
        }
    }

}
