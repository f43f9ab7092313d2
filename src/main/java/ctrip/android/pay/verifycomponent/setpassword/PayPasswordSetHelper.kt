/*
 * Runs the server side of setting a payment password: it requests an SMS code, submits the new
 * password with that code, and on success may offer fingerprint payment before reporting the
 * result. Both requests go through PayVerifySotpClient. SMS state goes back through iView, and
 * final results go to callback, always keyed by the model's password token. On success,
 * guideFingerOpen encrypts the password into a token and shows a choice dialog. The success
 * callback only fires once that dialog ends. One failure counter is shared by every
 * setPasswordWithServer call on the same helper instance.
 */
package ctrip.android.pay.verifycomponent.setpassword

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.http.model.PayHttpBaseAdapterResponse
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.PayFingerForChoicePresenter
import ctrip.android.pay.verifycomponent.guide.PayForChoiceDialog
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordResultStatus
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.SetPayPwdResponse
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.verifycomponent.verify.IVerifyPasswordView
import ctrip.android.pay.verifycomponent.verify.VerifyFingerOpenDelegate
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

class PayPasswordSetHelper(
        private val context: FragmentActivity,
        private val model: PaySetPasswordModel?,
        private val iView: IVerifyPasswordView?,
        private val callback: IPayCallback?) {

    /**
     * Counts failed set-password attempts on this instance and is never reset. Only the failure
     * that takes it to exactly 3 gives up. A fourth failure sees 4 and is handled like the first
     * two.
     */
    private val countDownServer = AtomicInteger(0)

    /**
     * Calls RepeatEnterPwdAlarm before sending, then requests an SMS code for model.safePhone with
     * the password token, the fixed type value 3 and the country code.
     */
    fun getVerCodeServer() {
        RepeatEnterPwdAlarm.repeatSetSendSmsAlarm(model?.initModel)
        PayVerifySotpClient.sendVerifyCodeServer(
                model?.safePhone, model?.initModel?.passwordToken,
                3, model?.countryCode, object : PayHttpAdapterCallback<PayHttpBaseAdapterResponse> {
            override fun onSucceed(response: PayHttpBaseAdapterResponse?) {
                // A null response or head gives a null code. That lands in else and calls onFailed
                // with null message and code.
                when (response?.head?.code) {
                    100000 -> {
                        iView?.getSMSSuccess()
                    }
                    4001 -> {
                        // The PASSWORD_EXIST result is reported only after the user taps the
                        // dialog button, not when the response arrives.
                        AlertUtils.showSingleButtonExcute(context, response?.head?.message, PayResourcesUtil.getString(R.string.pay_determine), object : CtripDialogHandleEvent {
                            override fun callBack() {
                                callback?.onCallback(PaySetPasswordResultStatus.PASSWORD_EXIST.getPasswordResult(model?.initModel?.passwordToken))
                            }
                        })
                    }
                    1403041 -> {
                        onFailed(response?.head?.message, response?.head?.code)
                    }
                    else -> {
                        onFailed(response?.head?.message, response?.head?.code)
                    }
                }
            }

            // A failed SMS request shows a toast and resets the view's resend button. It never
            // reaches callback, so the user stays on the current page.
            override fun onFailed(message: String?, errorCode: Int?) {
                iView?.getSMSFailed()
                CommonUtil.showToast(message)
            }
        })
    }

    /**
     * Sends model.password with the token and verCode. The phone is safePhone unless that is null
     * or blank, in which case defaultSafePhone is used. verCode may be null or empty, which
     * changes the success path below.
     */
    fun setPasswordWithServer(verCode: String?) {
        PayVerifySotpClient.sendSetPwdServer(model?.initModel?.passwordToken, model?.password
                , if (!model?.safePhone.isNullOrBlank()) model?.safePhone else model?.defaultSafePhone, verCode,
                model?.countryCode, object : PayHttpAdapterCallback<SetPayPwdResponse> {
            override fun onSucceed(response: SetPayPwdResponse?) {
                // Code 100000 is success. Code 204 only toasts the server message and does not
                // touch countDownServer. Any other code, or a null response, goes through onFailed
                // and counts as a failure.
                when (response?.head?.code) {
                    100000 -> {
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_password_set_success))
                        // 如果设置成功，弹窗引导用户也可以采用指纹支付，之后调起fragment
                        if (model?.supportFinger == true && VerifyUtils.shouldGuideFingerPay()) {
                            // When verCode is null or empty, all half-screen fragments are removed
                            // from the activity before the guide dialog is shown. When a code was
                            // given, they are left in place.
                            if (TextUtils.isEmpty(verCode)) {
                                PayHalfFragmentUtil.removeHalfScreenAllFragment(context?.supportFragmentManager)
                            }
                            // Here PASSWORD_SET_SUCCESS is reported only from guideFingerOpen's
                            // completion lambda, so the caller hears of success after the guide
                            // dialog finishes.
                            guideFingerOpen() {
                                callback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_SUCCESS.getPasswordResult(model?.initModel?.passwordToken))
                            }
                        } else {
                            callback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_SUCCESS.getPasswordResult(model?.initModel?.passwordToken))
                        }
                    }
                    204 -> {
                        CommonUtil.showToast(response?.head?.message)
                    }
                    else -> {
                        onFailed(response?.head?.message, response?.head?.code)
                    }
                }
            }

            // Example: the first failure makes the count 1, so a toast or the 4001 dialog is
            // shown. The second makes it 2, with the same handling. The third makes it 3, which
            // logs, toasts the three-failures text and reports PASSWORD_SET_FAILED instead of
            // showing the message.
            override fun onFailed(message: String?, errorCode: Int?) {
                // 如果已经弹了三次，直接返回
                if (countDownServer.incrementAndGet() == 3) {
                    PayLogUtil.payLogDevTrace("o_pay_setpassword_exceeded_times", "error more than 3 times")
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_password_failed_three))
                    callback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_FAILED.getPasswordResult(model?.initModel?.passwordToken))
                } else {
                    // 如果密码已经设置，跳回密码或验证密码页
                    if (errorCode == 4001) {
                        AlertUtils.showSingleButtonExcute(context, message, PayResourcesUtil.getString(R.string.pay_determine), object : CtripDialogHandleEvent {
                            override fun callBack() {
                                callback?.onCallback(PaySetPasswordResultStatus.PASSWORD_EXIST.getPasswordResult(model?.initModel?.passwordToken))
                            }
                        })
                    } else {
                        CommonUtil.showToast(message)
                    }
                }
            }
        })
    }

    private fun guideFingerOpen(finalCallBack: () -> Unit) {
        payFullLinkLog("o_pay_set_password_open_fingerprint", "设置密码引导开通指纹-开始")
        // Builds "d=<URL-encoded encrypted password>&n=<password token>&t=<current millis>". A
        // null password or token contributes an empty string. The UTF-8 bytes are then
        // RSA-encrypted with a public key picked by Env.isTestEnv and Base64-encoded. Any
        // exception is logged and yields an empty token, and the dialog is still shown with it.
        val token = try {
            val plainText = "d=" + URLEncoder.encode(PassWordEncryptUtil.encryptPasswordWithWarn(model?.password)
                    ?: "", "UTF-8") + "&n=" + (model?.initModel?.passwordToken ?: "") + "&t=" + System.currentTimeMillis()
            val strBytes = plainText.toByteArray(Charsets.UTF_8)
            val rasKey = if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
            else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
            // 采用RSA公钥加密
            val encryDoubleByRsaPublicKey = RSAUtil.encryptByPublicKey(strBytes, rasKey)
            // NO_WRAP keeps the Base64 text on one line with no inserted newlines.
            Base64.encodeToString(encryDoubleByRsaPublicKey, Base64.NO_WRAP)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encode_pwd_error")
            ""
        }
        // The delegate gets the password token and the encrypted token, the "setPsw" tag, and the
        // model's ext, source, protocol title/URL and order info. The remaining arguments are
        // fixed empty strings, false, 0 and nulls.
        val fragment =
                PayForChoiceDialog(context, PayFingerForChoicePresenter(VerifyFingerOpenDelegate(
                        context, "", model?.initModel?.passwordToken ?: "", "", model?.initModel?.ext, model?.initModel?.source,
                        "setPsw", model?.protocolTitle, model?.protocolUrl, false, 0, token, null, null, model?.initModel?.orderInfo
                )))
        // Both outcomes call finalCallBack, so the set-success result reaches callback whether
        // fingerprint is opened or declined. Cancelling also calls VerifyUtils.skipTimePlus with
        // the order's pay token, passed through ViewUtil.checkString.
        fragment.operationCallback = (object : PayForChoiceFragment.OperationCallback {
            override fun onSuccess(context: Context) {
                payFullLinkLog("o_pay_set_password_open_fingerprint", "设置密码引导开通指纹-成功")
                finalCallBack()
            }

            override fun onCancel(context: Context) {
                payFullLinkLog("o_pay_set_password_open_fingerprint", "设置密码引导开通指纹-放弃")
                VerifyUtils.skipTimePlus(ViewUtil.checkString(model?.initModel?.orderInfo?.payToken))
                finalCallBack()
            }
        })
        // The dialog is non-blocking. Control returns at once, and the success result waits on
        // operationCallback.
        fragment.showDialog()
    }
}
