/*
 * Enrolls the user in fingerprint payment as one step of a verification flow, and reports each
 * outcome through the supplied verify callback. go2Guide chooses between a guide page opened
 * through PayPasswordUtil and a page-less path that turns fingerprint on directly with a network
 * request. openBiometric runs that same network path but skips the device-support and guide
 * checks. Both network paths first fetch device info asynchronously, then build an RSA-encrypted,
 * Base64 password payload from the page model and send it with PayVerifyHttp.operateFingerPrint.
 * Loading and success dialogs are shown on the activity's fragment manager.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.Context
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil

import java.net.URLEncoder

/**
 * Keeps no state besides these three nullable references, which are read through safe calls:
 * attachContext supplies the fragment manager and the device-support check, verifyCallback
 * receives the results, and pageModel supplies the tokens, nonce, password and requestID.
 */
class FingerprintGuidePresenter(val attachContext: FragmentActivity?,
                                val verifyCallback: VerifyMethod.VerifyCallBack?,
                                val pageModel: PayVerifyPageViewModel?) {
    /**
     * Only a leadType of exactly "1" takes the page-less path. Any other value, including a null
     * leadType or a null pageModel, goes to the guide page, and that path fails at once when
     * leadInfo is missing.
     */
    fun go2Guide() {
        if (pageModel?.leadType == "1") {
            go2FingerprintGuideNoPage()
        } else go2FingerprintGuidePage()
    }

    /**
     * start FingerPrintGuide page
     */
    private fun go2FingerprintGuidePage() {
        // The guide page needs leadInfo for its pwdVerifyToken. Without it, failure is reported
        // with an empty message before any logging or device check.
        if (pageModel?.leadInfo == null) {
            verifyCallback?.onVerifyResult(buildFailedResult(pageModel?.requestID, ""))
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_lead_only_start")
        // Both conditions must hold: the device supports fingerprint, and VerifyUtils says the
        // guide is due. Otherwise the else branch reports failure without showing anything.
        val needShowGuideDialog = VerifyUtils.shouldGuideFingerPay()
        if (FingerPassUtil.isDeviceSupportFinger(attachContext) && needShowGuideDialog) {
            // The guide page receives 0 and an empty string as fixed arguments, plus leadInfo's
            // pwdVerifyToken, or an empty string when that token is null.
            PayPasswordUtil.go2FingerprintGuidePage(attachContext,
                    0, "", pageModel, pageModel?.leadInfo?.pwdVerifyToken ?: "",
                    object : PayForChoiceFragment.OperationCallback {
                        override fun onSuccess(context: Context) {
                            PayLogUtil.payLogDevTrace("o_pay_lead_only_success")
                            verifyCallback?.onVerifyResult(buildSucceedResult(pageModel?.requestID, ""))
                        }

                        override fun onCancel(context: Context) {
                            // On cancel, skipTimePlus is called with the source token, or an empty
                            // string when it is null, before the failure is logged and reported.
                            VerifyUtils.skipTimePlus(ViewUtil.checkString(pageModel?.sourceToken))
                            PayLogUtil.payLogDevTrace("o_pay_lead_only_fail")
                            verifyCallback?.onVerifyResult(buildFailedResult(pageModel?.requestID, ""))
                        }
                    })
        } else {
            verifyCallback?.onVerifyResult(buildFailedResult(pageModel?.requestID, ""))
        }
    }

    /**
     * Without Page
     */
    private fun go2FingerprintGuideNoPage() {
        PayLogUtil.payLogDevTrace("o_pay_start_no_page_FingerprintGuide")
        val needShowGuideDialog = VerifyUtils.shouldGuideFingerPay()
        // Same gate as the page path, but no leadInfo check is made, so a null leadInfo only leads
        // to an empty pwdVerifyToken in the request.
        if (FingerPassUtil.isDeviceSupportFinger(attachContext) && needShowGuideDialog) {
            // Device info arrives asynchronously, so encryption and the request both run inside
            // this listener. The model is passed on even when isReadSuccess is false.
            DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
                override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                var password: String
                try {
                    // The payload is built in three steps. First the raw password is encrypted
                    // with PassWordEncryptUtil. Then it is wrapped as d=<URL-encoded
                    // result>&n=<nonce>&t=<current millis>; for example, nonce "ab" at time 1000
                    // gives "d=…&n=ab&t=1000". Finally those bytes are RSA-encrypted.
                    password = PassWordEncryptUtil.encryptPassword(pageModel?.authInfo?.password)
                    // URL-encoding the encrypted password stops any '&' or '=' inside it from
                    // being read as a field separator. The nonce is inserted without encoding.
                    password = "d=" + URLEncoder.encode(ViewUtil.checkString(password), "UTF-8") + "&n=" +
                            ViewUtil.checkString(pageModel?.nonce) + "&t=" + System.currentTimeMillis()
                    // The public key is chosen by Env.isTestEnv(). NO_WRAP keeps the Base64 output
                    // on one line with no newline characters.
                    password = Base64.encodeToString(RSAUtil.encryptByPublicKey(
                            password.toByteArray(),
                            if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                            else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"),
                            Base64.NO_WRAP)
                } catch (e: Exception) {
                    // An exception in any of the three steps is logged under
                    // o_pay_encode_pwd_error, and password becomes an empty string, which the
                    // request below still sends.
                    password = ""
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encode_pwd_error")
                }
                // Every nullable model string passes through checkString before the call. The
                // first argument is always empty and the fourth is always 0.
                PayVerifyHttp.operateFingerPrint("", ViewUtil.checkString(pageModel?.sourceToken), ViewUtil.checkString(pageModel?.source),
                        0, password, ViewUtil.checkString(pageModel?.nonce), ViewUtil.checkString(pageModel?.leadInfo?.pwdVerifyToken), ctripPaymentDeviceInfosModel,
                        object : PayHttpAdapterCallback<FingerPrintOperationResponseType> {
                            override fun onSucceed(response: FingerPrintOperationResponseType?) {
                                // notShowSuccess 为 true 时不弹成功提示，直接回调
                                if (pageModel?.notShowSuccess == true) {
                                    verifyCallback?.onVerifyResult(buildSucceedResult(pageModel?.requestID, ""))
                                } else {
                                    // The success result goes to verifyCallback only when the
                                    // toast invokes callBack, so the caller hears nothing until
                                    // then.
                                    PayCustomDialogUtil.showPaymentSuccessToast(attachContext?.supportFragmentManager, "开启成功", object : CtripDialogHandleEvent {
                                        override fun callBack() {
                                            verifyCallback?.onVerifyResult(buildSucceedResult(
                                                    pageModel?.requestID, ""))
                                        }
                                    })
                                }
                            }

                            // The server message becomes the failure message. errorCode is not
                            // used.
                            override fun onFailed(message: String?, errorCode: Int?) {
                                verifyCallback?.onVerifyResult(buildFailedResult(
                                        pageModel?.requestID,
                                        message))
                            }
                        }, object : LoadingProgressListener {
                    // The HTTP layer drives the loading dialog through this listener. If
                    // attachContext is null, a null fragment manager is passed to both show and
                    // dismiss.
                    override fun dismissProgress() {
                        PayCustomDialogUtil.dismissCustomLoading(attachContext?.supportFragmentManager)
                    }

                    // The loading text "正在开启" appears while the request is in flight.
                    override fun showProgress() {
                        PayCustomDialogUtil.showCustomLoading(attachContext?.supportFragmentManager, "正在开启")
                    }
                })
                }
            })
        } else {
            // Reached when fingerprint is unsupported or the guide is not due. Failure is reported
            // with an empty message and no request is made.
            verifyCallback?.onVerifyResult(buildFailedResult(pageModel?.requestID, ""))
        }
    }

    /**
     * Runs the page-less request unconditionally: leadType, device support and
     * shouldGuideFingerPay are not checked, and notShowSuccess is ignored.
     */
    fun openBiometric() {
        PayLogUtil.payLogDevTrace("o_pay_start_openBiometric")
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
            var password: String
            try {
                // Builds the same three-step payload as the page-less path: PassWordEncryptUtil,
                // then the d/n/t string, then RSA with the environment's key and Base64 NO_WRAP.
                password = PassWordEncryptUtil.encryptPassword(pageModel?.authInfo?.password)
                password = "d=" + URLEncoder.encode(ViewUtil.checkString(password), "UTF-8") + "&n=" +
                        ViewUtil.checkString(pageModel?.nonce) + "&t=" + System.currentTimeMillis()
                password = Base64.encodeToString(RSAUtil.encryptByPublicKey(
                        password.toByteArray(),
                        if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                        else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"),
                        Base64.NO_WRAP)
            } catch (e: Exception) {
                // On any encryption exception, an empty password is logged and sent, as in the
                // page-less path.
                password = ""
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encode_pwd_error")
            }
            PayVerifyHttp.operateFingerPrint("", ViewUtil.checkString(pageModel?.sourceToken), ViewUtil.checkString(pageModel?.source),
                    0, password, ViewUtil.checkString(pageModel?.nonce), ViewUtil.checkString(pageModel?.leadInfo?.pwdVerifyToken), ctripPaymentDeviceInfosModel,
                    object : PayHttpAdapterCallback<FingerPrintOperationResponseType> {
                        override fun onSucceed(response: FingerPrintOperationResponseType?) {
                            // Unlike the page-less path, success always waits for the "开启成功"
                            // toast's callBack before reporting.
                            PayCustomDialogUtil.showPaymentSuccessToast(attachContext?.supportFragmentManager, "开启成功", object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    verifyCallback?.onVerifyResult(buildSucceedResult(pageModel?.requestID, ""))
                                }
                            })
                        }

                        override fun onFailed(message: String?, errorCode: Int?) {
                            // Failure forwards the server message with the requestID, and
                            // errorCode is not used.
                            verifyCallback?.onVerifyResult(buildFailedResult(
                                    pageModel?.requestID,
                                    message))
                        }
                    }, object : LoadingProgressListener {
                // Loading dismissal and display use the activity's fragment manager, as in the
                // page-less path.
                override fun dismissProgress() {
                    PayCustomDialogUtil.dismissCustomLoading(attachContext?.supportFragmentManager)
                }

                override fun showProgress() {
                    PayCustomDialogUtil.showCustomLoading(attachContext?.supportFragmentManager, "正在开启")
                }
            })
            }
        })
    }
}
