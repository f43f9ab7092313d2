/*
 * Runs the SMS-code verification step. verify shows an SMS fragment that is created on first use
 * with this object as its view. requestSMSCode asks the server to send a code, and verifySMSCode
 * stores the typed code and calls verifyRequestData. The DataSetter from getDataSetter writes
 * smsCode, the phone data and an encrypted nonce/timestamp payload into the auth request. Closing
 * the fragment cancels verification, and a lost code is handed to PwdLossSmsCodePresenter.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthSendSmsResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.android.pay.verifycomponent.verify.IPayVerifySMSView
import ctrip.android.pay.verifycomponent.verify.PayVerifySMSHalfFragment
import ctrip.foundation.util.RSAUtil

/**
 * 通过验证方式：sms
 */
class PaySMSVerify(private val mContext: FragmentActivity?,
                   callBack: VerifyCallBack?,
                   pageModel: PayVerifyPageViewModel?,
                   private val isOldSmsVerify: Boolean = true)
    : VerifyMethod(mContext, callBack, pageModel), IPayVerifySMSView  {
    /**
     * Code the user typed. The DataSetter reads it, so it must be set before verifyRequestData
     * runs. Each new send request resets it to an empty string.
     */
    var smsCode: String? = null

    /**
     * isModify is ignored. The fragment opens full-screen or half-screen according to
     * pageModel.isFullScreen, and a null pageModel gives half-screen.
     */
    override fun verify(isModify: Boolean) {
        payFullLinkLog("o_pay_start_verify_type", "短信验证")
        pageModel?.resultAuthCode = 3
        // This is the first read of smsFragment, so the fragment is built here from the pageModel
        // values current at this moment.
        PayHalfFragmentUtil.go2Fragment(pageModel?.isFullScreen
                ?: false, mContext?.supportFragmentManager, smsFragment, null,null)
    }

    override fun getDataSetter(): DataSetter {
      return object : DataSetter {
            override fun delegateDataSet(request: PwdAuthRequestType) {
                request.phoneNo = pageModel?.authInfo?.phoneNo
                request.phoneCountryCode = pageModel?.countryCode
                request.smsCode = smsCode

                // The millisecond timestamp makes each payload differ even when mNonce stays the
                // same.
                val data = "d=&n=$mNonce&t=" + System.currentTimeMillis()
                // Nonce and timestamp are RSA-encrypted with the environment's public key
                val encryptByPublicKey = RSAUtil.encryptByPublicKey(data.toByteArray(), if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB" else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB")
                // NO_WRAP keeps the Base64 text on one line with no newline characters.
                request.sdata = Base64.encodeToString(encryptByPublicKey, Base64.NO_WRAP)
                request.authType = 1
                // resultAuthCode is set to 3 again here, so the page model holds it when the
                // request is filled as well as when verify runs.
                pageModel?.resultAuthCode = 3
            }
        }
    }

    override fun requestSMSCode() {
        // Clears the previous code so a stale code cannot go out with a later verify request.
        smsCode = ""
        // Switches the fragment's loading state on and off while the send request is in flight.
        val loadingProgressListener = object : LoadingProgressListener {
            override fun showProgress() {
                if (smsFragment != null) {
                    smsFragment.smsLoading(true)
                }
            }
            override fun dismissProgress() {
                if (smsFragment != null) {
                    smsFragment.smsLoading(false)
                }
            }
        }   
        // Called on every tap, before the request, so taps whose send later fails are also passed
        // to the alarm.
        RepeatEnterPwdAlarm.repeatClickSendSmsAlarm(pageModel)
        // A null sourceToken becomes an empty string. The other nullable values pass through
        // unchanged.
        PayVerifyHttp.sendVerifySms(pageModel?.requestID , pageModel?.sourceToken?:"", pageModel?.source, pageModel?.merchantId, pageModel?.authInfo?.phoneNo, mNonce, pageModel?.countryCode,
                object : PayHttpAdapterCallback<PwdAuthSendSmsResponseType>{
                    override fun onSucceed(responseModel: PwdAuthSendSmsResponseType?) {
                        // The countdown starts only after the server accepts the send.
                        smsFragment?.startCountdown()
                    }

                    override fun onFailed(message: String?, errorCode: Int?) {
                        CommonUtil.showToast(message)
                        // After a failed send, the server message is shown as a toast and
                        // resetFlsms is called on the fragment.
                        smsFragment?.resetFlsms()
                    }
                },loadingProgressListener)
    }

    fun clearSMSCode() {
        smsFragment?.clearCode()
    }

    /**
     * The code is kept in the field because the DataSetter reads it later, not from this argument.
     */
    override fun verifySMSCode(smsCode: String?) {
        this.smsCode = smsCode
        verifyRequestData()
    }

    override fun lossSmsCode() {
        // The same mNonce used for sending and verifying is passed to the presenter.
        lossSmsCodePresenter.lossSmsCode(attachContext,pageModel?.payMethod,mNonce)
    }

    override fun reVerify() {
    }

    /**
     * Built once, on first use. The keyboard flag is true only when abTestInfo.keyboard equals
     * "B", and a null value gives false.
     */
    private val smsFragment by lazy {
        PayVerifySMSHalfFragment.newInstance(pageModel?.authInfo?.phoneNo, this, pageModel?.isFullScreen
                ?: false,isOldSmsVerify,logInfo,pageModel?.abTestInfo?.keyboard.equals("B"), pageModel?.countryCode, pageModel?.showPhoneNo,degradeVerify).apply {
            setCallback(object : RichVerificationCallback() {
                override fun onResult(pResult: Any?): Boolean {
                    // Only the Int result 1 logs the close and cancels. Every result, including 1,
                    // is still passed to super.
                    if (pResult is Int && pResult == 1) {
                        PayLogUtil.logDevTrace("o_pay_verify_sms_click_close", hashMapOf<String, Any?>("desc" to "短信半浮层点击头部关闭按钮"))
                        verifyCancel()
                    }
                    return super.onResult(pResult)
                }
            })
        }
    }
    /**
     * Built on first use with the same pageModel and callBack as this verifier.
     */
    private val lossSmsCodePresenter: PwdLossSmsCodePresenter by lazy { PwdLossSmsCodePresenter(pageModel, callBack) }

}
