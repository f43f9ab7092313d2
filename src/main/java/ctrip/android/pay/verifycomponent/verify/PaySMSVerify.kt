/*
 * Drives SMS code verification. The constructor creates a PayVerifySMSHalfFragment with this
 * object as its view and a callback that turns a result of 1 into verifyCancel, and verify shows
 * that fragment. requestSMSCode sends the code over HTTP or SOTP, depending on
 * PayPasswordUtil.isHttp. If the send works, it starts the fragment's countdown; otherwise it
 * toasts the error and calls resetFlsms. When the user submits, verifySMSCode stores the code and
 * calls verifyRequestData. The DataSetter then copies the phone number, smsCode and an encrypted
 * nonce/timestamp into the PwdAuthRequest.
 */
package ctrip.android.pay.verifycomponent.verify

import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthSendSmsResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthRequest
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthSendSmsResponse
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.RSAUtil

/**
 * SMS验证
 */
class PaySMSVerify(private val mContext: FragmentActivity, requestID: String,
                            callBack: VerifyCallBack?, pageModel: PayVerifyPageViewModel?, isOldSmsVerify: Boolean = true) : VerifyMethod(mContext, requestID, callBack, pageModel), IPayVerifySMSView {
    /**
     * Created in init and replaceable through setSmsFragment. Every use except verify goes through
     * ?., so a null value just skips that UI update.
     */
    private var smsFragment: PayVerifySMSHalfFragment?= null
    /**
     * Null at first, reset to an empty string by each requestSMSCode, and set by verifySMSCode
     * before the request data is built.
     */
    var smsCode :String ?= null
    private val isOldSmsVerify: Boolean

    // 构造函数：初始化参数和执行内容略有不同，直接构造到block中
    init {
        this.isOldSmsVerify = isOldSmsVerify
        // The full-screen flag defaults to false when pageModel or the flag is null. The last
        // argument is true only when abTestInfo.keyboard equals "B".
        smsFragment = PayVerifySMSHalfFragment.newInstance(pageModel?.authInfo?.phoneNo, this, pageModel?.isFullScreen?:false, isOldSmsVerify, logInfo, "B" == pageModel?.abTestInfo?.keyboard)
        smsFragment?.setCallback(object : RichVerificationCallback(){
            override fun onResult(data: Any?): Boolean {
                // data is Any?, so this holds only for a boxed Int 1; any other value, null
                // included, goes straight to the default handling.
                if (data == 1){
                    // 用户取消
                    verifyCancel()
                }
                return super.onResult(data)
            }

        })
    }

    override fun verify(isModify: Boolean) {
        // The !! requires smsFragment to be non-null here, and isFullScreen falls back to false
        // when pageModel is null.
        PayHalfFragmentUtil.go2Fragment(pageModel?.isFullScreen?:false,mContext.supportFragmentManager,smsFragment!!,null,null)
    }

    override fun reVerify() {

    }

    override fun getDataSetter(): DataSetter<PwdAuthRequest>? {
        return object : DataSetter<PwdAuthRequest>(){
            override fun delegateDataSet(request: PwdAuthRequest) {
                request.phoneNo = pageModel?.authInfo?.phoneNo
                request.smsCode = smsCode

                // 验证参数
                val aesData = "d=&n=" + mNonce + "&t=" + System.currentTimeMillis()
                val baseBytes: ByteArray
                // Uses the same scheme as the face flow: "d=&n=" + mNonce + "&t=" + millis,
                // encrypted with the key Env.isTestEnv() picks, then Base64 NO_WRAP.
                baseBytes = Base64.encodeToString(RSAUtil.encryptByPublicKey(aesData.toByteArray(), if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB" else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"), Base64.NO_WRAP).toByteArray()
                request.sdata = String(baseBytes)
                request.authType = 1
            }

        }
    }


    // 获取短信验证码（异步请求）
    override fun requestSMSCode(){
        // Clears any earlier code so a code typed for a previous SMS is not submitted with the new
        // one.
        smsCode = ""
        // Only the HTTP branch receives this listener, so the fragment's loading state follows
        // only HTTP sends.
        val requestListener = object : LoadingProgressListener {
            override fun showProgress() {
                smsFragment?.smsLoading(true)
            }
            override fun dismissProgress() {
                smsFragment?.smsLoading(false)
            }
        }
        if (PayPasswordUtil.isHttp) {
            // http请求发送短信
            PayVerifyHttp.sendVerifySms(requestID, pageModel?.sourceToken ?: "",
                    pageModel?.source, pageModel?.merchantId, pageModel?.authInfo?.phoneNo, mNonce,
                    object : PayHttpCallback<PwdAuthSendSmsResponseType> {
                        override fun onSucceed(response: PwdAuthSendSmsResponseType?) {
                            // Success means head.code equals 100000. A null response or head
                            // counts as failure and toasts a possibly null message.
                            val isSuc = response?.head?.code == 100000
                            if (isSuc) {
                                smsFragment?.startCountdown()
                            } else {
                                CommonUtil.showToast(response?.head?.message)
                                smsFragment?.resetFlsms()
                            }
                        }

                        // A transport error is handled like a rejected send: it toasts the
                        // exception message and calls resetFlsms.
                        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                            CommonUtil.showToast(error?.exception?.message)
                            smsFragment?.resetFlsms()
                        }

                    }, requestListener)
        } else {
            // The SOTP path passes the same values in a different order and with no loading
            // listener; here result 0 counts as success.
            PayVerifySotpClient.sendVerifySms(requestID, pageModel?.merchantId, pageModel?.authInfo?.phoneNo,
                    pageModel?.sourceToken, pageModel?.source, mNonce, object : PaySOTPCallback<PwdAuthSendSmsResponse> {
                override fun onSucceed(response: PwdAuthSendSmsResponse) {
                    // 发送短信结果
                    if (response.result == 0) {
                        smsFragment?.startCountdown()
                    } else {
                        CommonUtil.showToast(response.resultMessage)
                        smsFragment?.resetFlsms()
                    }
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    CommonUtil.showToast(error?.errorInfo)
                    smsFragment?.resetFlsms()
                }

            })
        }
    }

    fun getSmsFragment(): PayVerifySMSHalfFragment? {
        return smsFragment
    }

    fun setSmsFragment(smsFragment: PayVerifySMSHalfFragment) {
        this.smsFragment = smsFragment
    }

    // 清除短信验证码
    fun clearSMSCode(){
        smsFragment?.clearCode()
    }
    // 校验短信验证码
    override fun verifySMSCode(code: String?) {
        // Stores the code before verifyRequestData so the DataSetter reads the new value. A null
        // code is stored as is.
        smsCode = code
        verifyRequestData()
    }


}
