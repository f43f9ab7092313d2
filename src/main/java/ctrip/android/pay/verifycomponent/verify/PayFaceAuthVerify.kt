/*
 * Runs face liveness verification for the payment verify flow and then submits the result. verify
 * starts the presenter with the request ID and page nonce. On success, verifyFaceRegToken stores
 * the token and calls verifyRequestData. The DataSetter then copies that token and an encrypted
 * nonce/timestamp string into the PwdAuthRequest. faceRegToken is the only state shared between
 * the presenter callback and the setter.
 */
package ctrip.android.pay.verifycomponent.verify

import android.app.Activity
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthRequest
import ctrip.foundation.util.RSAUtil

/**
 * 人脸认证
 */
class PayFaceAuthVerify(attachContext: FragmentActivity, requestID: String, callBack: VerifyCallBack?, pageModel: PayVerifyPageViewModel?) :
        VerifyMethod(attachContext, requestID, callBack, pageModel) {
    /**
     * Starts as an empty string until faceAuthSuccess supplies a token.
     */
    private var faceRegToken: String? = ""
    /**
     * Built on first use in verify, and passes null for the presenter's first two constructor
     * arguments.
     */
    private val mPayFaceAuthPresenter : PayFaceAuthPresenter by lazy {
        PayFaceAuthPresenter(null, null, object : IPayFaceAuthView {
            override fun getActivity(): Activity {
                return attachContext
            }

            override fun faceAuthSuccess(authToken: String) {
                verifyFaceRegToken(authToken)
            }

            override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
                // No toast is shown when isViewClose is true; the code argument is ignored either
                // way.
                if (!isViewClose){
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_face_auth_fail))
                }
            }

        })
    }
    override fun verify(isModify: Boolean) {
        mPayFaceAuthPresenter.callLiveness2(requestID, pageModel?.nonce)
    }

    override fun reVerify() {

    }

    override fun getDataSetter(): DataSetter<PwdAuthRequest> {
        return object : DataSetter<PwdAuthRequest>(){
            override fun delegateDataSet(request: PwdAuthRequest) {
                request.faceRegToken = faceRegToken

                // 验证参数
                val aesData = "d=&n=" + mNonce + "&t=" + System.currentTimeMillis()
                val baseBytes: ByteArray
                // The plaintext is "d=&n=" + mNonce + "&t=" + current millis, e.g. nonce "ab" at
                // t=123 gives "d=&n=ab&t=123". It is encrypted with one of two embedded keys
                // chosen by Env.isTestEnv(), then Base64 encoded with NO_WRAP so sdata holds no
                // line breaks.
                baseBytes = Base64.encodeToString(RSAUtil.encryptByPublicKey(aesData.toByteArray(), if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB" else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"), Base64.NO_WRAP).toByteArray()
                request.sdata = String(baseBytes)
                // The face flow writes authType 2, while the SMS flow writes 1.
                request.authType = 2
            }

        }
    }

    /**
     * Sets the token before verifyRequestData so that request data built afterwards through the
     * DataSetter carries it.
     */
    fun verifyFaceRegToken(token : String?){
        this.faceRegToken = token

        verifyRequestData()
    }


}
