/*
 * Runs face verification in two stages. First, verify sets resultAuthCode and starts liveness
 * detection through a lazily built PayFaceAuthPresenter, passing the page model's requestID and
 * nonce. When the presenter's view reports success, it hands the auth token to verifyFaceRegToken.
 * That method stores the token in faceRegToken and calls the inherited verifyRequestData. The
 * DataSetter then writes the token, an RSA-encrypted Base64 payload of mNonce and the time, and
 * the auth type into the request. When isNeedCallback is true, failures go straight to the
 * callback; otherwise handleFailed and onVerifyFailed defer to the base class.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.app.Activity
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.foundation.util.RSAUtil

/**
 * 人脸验证方案
 */
class PayFaceAuthVerify(attachContext: FragmentActivity, callBack: VerifyMethod.VerifyCallBack?,
                        pageModel: PayVerifyPageViewModel?, private val isNeedCallback: Boolean) :
    VerifyMethod(attachContext, callBack, pageModel) {

    /**
     * This field stays empty until a face auth succeeds. delegateDataSet copies whatever it holds
     * into the request, so the token must be stored before the request data is built.
     */
    private var faceRegToken: String? = ""

    /**
     * The presenter is created on the first verify call. It receives null for its first two
     * arguments and a view that supplies attachContext and routes results back to this class.
     */
    private val mPayFaceAuthPresenter by lazy {
        PayFaceAuthPresenter(null,null,object : IPayFaceAuthView{
            override fun getActivity(): Activity {
                return attachContext
            }

            override fun faceAuthSuccess(authToken: String) {
                verifyFaceRegToken(authToken)
            }

            override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
                // No toast is shown when the view was closed or when the code is "-1". In those
                // cases the failure is silent apart from the callback below.
                if (!isViewClose && code != "-1") {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_face_auth_fail))
                }
                // When isNeedCallback is false, a failed or cancelled face auth reports nothing to
                // the callback from this method.
                if (isNeedCallback) {
                    // The failure result has an empty message and the extra value 3.
                    callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, "", 3))
                }
            }

        })
    }

    override fun verify(isModify: Boolean) {
        payFullLinkLog("o_pay_start_verify_type", "人脸验证")
        pageModel?.resultAuthCode = 4
        // Only starts liveness detection. The auth request is sent later, from verifyFaceRegToken,
        // once faceAuthSuccess fires.
        mPayFaceAuthPresenter.callLiveness2(pageModel?.requestID, pageModel?.nonce)
    }

    override fun handleFailed(msg: String?) {
        if (isNeedCallback) {
            callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, msg))
        } else {
            super.handleFailed(msg)
        }
    }

    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean,
                                degradeVerifyData: String?, popPromptMsg: String?, degradeToPwd: Boolean?) {
        if (isNeedCallback) {
            // resultMessage is dropped and an empty message is reported instead.
            callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, ""))
        } else {
            // All arguments are passed on unchanged to the base implementation.
            super.onVerifyFailed(resultCode, resultMessage, supportDegradeVerify, degradeVerifyData, popPromptMsg,
                degradeToPwd)
        }
    }

    override fun getDataSetter(): DataSetter {
        return object : DataSetter {

            override fun delegateDataSet(request: PwdAuthRequestType) {
                request.faceRegToken = faceRegToken
                // nonce and timestamp, encrypted with the environment's RSA public key
                val data = "d=&n=$mNonce&t=${System.currentTimeMillis()}"
                val encryptByPublicKey = RSAUtil.encryptByPublicKey(data.toByteArray(), if (Env.isTestEnv())
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB")
                request.sdata = Base64.encodeToString(encryptByPublicKey, Base64.NO_WRAP)
                // Unlike the token and sdata, the auth type and resultAuthCode are set after the
                // encryption step.
                request.authType = 2
                pageModel?.resultAuthCode = 4
            }

        }
    }

    /**
     * The token may be null. It is stored before verifyRequestData runs, so the DataSetter reads
     * the new value when it fills the request.
     */
    fun verifyFaceRegToken(token: String?) {
        faceRegToken = token
        verifyRequestData()
    }
}
