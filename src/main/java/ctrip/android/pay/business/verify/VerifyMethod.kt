/*
 * Runs one identity check for a payment. Subclasses supply a DataSetter that fills the
 * PwdAuthRequest and implement verify and reVerify, while verifyRequestData sends the request
 * through PayBusinessSOTPClient behind a loading dialog. A zero result goes to handleSuccess,
 * after a success toast unless notShowSuccess is set. A nonzero result goes to onVerifyFailed, and
 * a transport error shows a toast and then calls reVerify. The caller hears back only through
 * VerifyCallBack, as a JSONObject with resultCode 1 plus token, or 3 for cancel, or as
 * onForgetPassword.
 */
package ctrip.android.pay.business.verify

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.dismissCustomLoading
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.showCustomLoading
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.showPaymentSuccessToast
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.business.verify.model.PayVerifyPageViewModel
import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.PwdAuthRequest
import ctrip.android.pay.foundation.server.service.PwdAuthResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import org.json.JSONObject

/**
 * callBack is optional, so with a null callBack every result and forget-password request is
 * silently dropped.
 */
abstract class VerifyMethod(val attachContext: FragmentActivity,
                            val requestID: String, val callBack: VerifyCallBack? = null,
                            val pageModel: PayVerifyPageViewModel?) {
    /**
     * When true, a successful response skips the toast and handleSuccess runs at once inside
     * onSucceed.
     */
    var notShowSuccess = false
    /**
     * Built once at construction from the current PayOrderCommModel values; type is "full" only
     * when pageModel.isFullScreen is exactly true, so a null pageModel logs "half".
     */
    var logInfo = PayLogUtil.getTraceExt(PayOrderCommModel.orderId, PayOrderCommModel.requestId, PayOrderCommModel.merchantId, "", "").apply {
        this?.put("type", if (pageModel?.isFullScreen == true) "full" else "half")
        this?.put("openRequestID", requestID)
        this?.put("source",pageModel?.source)
        this?.put("sourceToken",pageModel?.sourceToken)
    }
    var isOpenFingerPay = false
    var mNonce = ""
    /**
     * Copied into the new PasswordVerify by verifyPassword only when isModify is true.
     */
    var verifyText = ""
    /**
     * Handed to verifyIdentity so each subclass fills the request fields its own way.
     */
    abstract val dataSetter: DataSetter<PwdAuthRequest>

    protected fun goForgetPasswordPage() {
        callBack?.onForgetPassword()
    }


    /**
     * 失败结果2/21提示后选择取消/重置密码；6提示去设置密码；9/23提示后重新输入密码；其余toast提示后重新输入密码
     * */
    open fun onVerifyFailed(resultCode: Int, resultMessage: String) {
        // Code 9 re-enters the password only after the dialog button is tapped, while an unlisted
        // code such as 5 shows a toast and calls verifyPassword immediately.
        when (resultCode) {
            6 -> {
                AlertUtils.showExcute(attachContext, getString(R.string.fast_pay_not_setting_password),
                    getString(R.string.pay_go_to_set), getString(R.string.cancel),
                    CtripDialogHandleEvent {
                        goForgetPasswordPage()
                    }, CtripDialogHandleEvent {
                        verifyCancel()
                    }, false, "")
            }
            // The button order is the reverse of code 6: here the first button cancels and the
            // second goes to password reset.
            2, 21 -> {
                AlertUtils.showExcute(attachContext, resultMessage, getString(R.string.pay_cancel), getString(R.string.pay_str_reset_password),
                    CtripDialogHandleEvent {
                        verifyCancel()
                    }, CtripDialogHandleEvent {
                        goForgetPasswordPage()
                    }, false, "")
            }
            9, 23 -> {
                AlertUtils.showSingleButtonExcute(attachContext, resultMessage, getString(R.string.pay_determine), CtripDialogHandleEvent {
                    verifyPassword()
                })
            }

            else -> {
                CommonUtil.showToast(resultMessage)
                verifyPassword()
            }
        }

    }

    /**
     * 最终成功回调，子类可重写以拦截最终结果回调
     * */
    open fun interceptSuccessResult(response: PwdAuthResponse?, callback: (() -> Unit)?) {
        // The default runs the callback at once; an override that never invokes callback means
        // verifySuccess is never reported.
        callback?.invoke()
    }

    /**
     * 如果isModify == true 校验成功后更新指纹ID
     * */
    protected open fun verifyRequestData(isModify: Boolean = false) {
        PayBusinessSOTPClient.verifyIdentity(requestID,pageModel?.source,pageModel?.sourceToken, dataSetter,
            object : LoadingProgressListener {
                override fun dismissProgress() {
                    dismissCustomLoading(attachContext.supportFragmentManager)
                }

                override fun showProgress() {
                    showCustomLoading(attachContext.supportFragmentManager, getString(R.string.pay_verify_loading_text))
                }
            },
            object : PaySOTPCallback<PwdAuthResponse> {
                override fun onSucceed(response: PwdAuthResponse) {
                    // Only result 0 counts as success; any other value, negative ones included,
                    // goes to onVerifyFailed with the server's message.
                    if (response.result == 0) {
                        // With isModify the stored fingerprint IDs are refreshed before success
                        // handling starts.
                        if (isModify) FingerprintFacade.updateFingerprintIds()
                        when {
                            notShowSuccess -> handleSuccess(response)
                            else -> showPaymentSuccessToast(attachContext.supportFragmentManager, getString(R.string.pay_verify_success_text), CtripDialogHandleEvent {
                                handleSuccess(response)
                            })
                        }
                    } else {
                        onVerifyFailed(response.result, response.resultMessage)
                    }
                }

                // The error object is not inspected; every transport failure gets the same toast
                // followed by reVerify.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    CommonUtil.showToast(getString(R.string.pay_auth_ali_get_Info_fail))
                    reVerify()
                }
            })
    }

    // 为该方法添加拦截成功函数体的方法
    internal fun handleSuccess(response: PwdAuthResponse) {
        // All success work runs inside the callback passed to interceptSuccessResult, so an
        // override controls whether and when it happens.
        interceptSuccessResult(response) {
            // The caller receives the token before any fingerprint key is written, so the later
            // device-info step cannot delay or block the result.
            verifySuccess(response.token)
            val fingerPrintResultModel = response.fingerPrintResultModel
            // Key material is written only when the response carries a fingerprint model whose
            // status is 1.
            if (fingerPrintResultModel != null && fingerPrintResultModel.status == 1) {
                DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
                    override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                        try {
                            // A missing device GUID becomes an empty string; if this write throws,
                            // updateFingerprintIds is skipped and the Throwable is only printed.
                            FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(fingerPrintResultModel.publicKey, fingerPrintResultModel.keyGuid
                                , ctripPaymentDeviceInfosModel?.mKeyGUID ?: "")
                            FingerprintFacade.updateFingerprintIds()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    /**
     * Subclasses start their own check here, with isModify defaulting to false.
     */
    abstract fun verify(isModify: Boolean = false)

    abstract fun reVerify()

    /**
     * On a retry inside PasswordVerify the input is cleared rather than creating another instance;
     * any other method switches to a new PasswordVerify that receives this instance and the same
     * page model.
     */
    protected open fun verifyPassword( isModify: Boolean = false) {
        if (this is PasswordVerify) {
            clearPWD()
        } else {
            PasswordVerify(this, pageModel).apply {
                // The label qualifier reads the outer method's verifyText, because inside apply an
                // unqualified verifyText refers to the new PasswordVerify.
                if(isModify) verifyText = this@VerifyMethod.verifyText
            }.verify(isModify)
        }
    }

    protected fun verifyCancel() {
        val jsonObject = JSONObject()
        // Cancel is reported as resultCode 3 with no token.
        jsonObject.put("resultCode", 3)
        callBack?.onVerifyResult(jsonObject)
    }

    internal fun verifySuccess(token: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", token)
        // Success is reported as resultCode 1 together with the token from the response.
        jsonObject.put("resultCode", 1)
        callBack?.onVerifyResult(jsonObject)
    }

    protected val FAT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
    protected val PRO_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"


    /**
     * Results come back only as JSONObjects through onVerifyResult; onForgetPassword is reached
     * from the set-password and reset-password buttons.
     */
    interface VerifyCallBack {
        fun onVerifyResult(jsonObject: JSONObject)
        fun onForgetPassword()
    }
}
