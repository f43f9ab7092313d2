/*
 * Drives fingerprint verification for a payment. verify first asks FingerprintFacade whether the
 * enrolled fingerprints changed; if they did, it falls back to password, otherwise it starts the
 * fingerprint prompt through FingerPass. A successful scan stores mFingerData with the encoded
 * mPayToken via FingerInfoControl, whose Handler callback then calls verifyRequestData. When
 * mFingerFailedCallback2 is set, verifyRequestData and verifyPassword hand the built
 * TouchPayInfoModel or the password request to that callback instead of the base VerifyMethod
 * flow. The DataSetter fills a PwdAuthRequest with the same device, key and token fields plus an
 * RSA-encrypted, Base64 nonce string.
 */
package ctrip.android.pay.verifycomponent.verify

import android.os.Handler
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthRequest
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil
import ctrip.foundation.util.StringUtil

/**
 * @Description：指纹验证方式，依赖FragmentActivity
 * 返回码23和9统一处理
 */
class FingerVerify(
    attachContext: FragmentActivity,
    val mDeviceInfosModel: CtripPaymentDeviceInfosModel?,
    requestID: String = "",
    callBack: VerifyMethod.VerifyCallBack? = null,
    pageModel: PayVerifyPageViewModel?
) : VerifyMethod(attachContext, requestID, callBack, pageModel) {

    /**
     * Invoked from onVerifyFailed only for result codes 9 and 23, after the base failure handling
     * has already run.
     */
    var mFingerFailedCallback: CtripDialogHandleEvent? = null
    /**
     * When non-null, this takes over both the request step and the password fallback, so the base
     * class neither builds the request nor runs its own password path.
     */
    var mFingerFailedCallback2: FingerCallback? = null
    var mFingerData: TouchPayInfoModel = TouchPayInfoModel()
    /**
     * Passed through FingerSecurityUtil.getEncodedToken each time it goes into a request or into
     * FingerInfoControl; it is empty until a caller assigns it.
     */
    var mPayToken: String = ""

    override fun verify(isModify: Boolean) {
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(modified: Boolean) {
                // A changed fingerprint set skips the scan entirely. It replaces the prompt text
                // and goes to password with isModify true.
                if (modified) {
                    setVerifyText(PayResourcesUtil.getString(R.string.pay_finger_modified))
                    verifyPassword(true)
                } else {
                    // 保存新指纹到本地
                    FingerprintFacade.updateFingerprintIdsIfNotExist()
                    startFingerPay()
                }
            }
        })
    }

    override fun reVerify() {
        startFingerPay()
    }

    override fun getDataSetter(): DataSetter<PwdAuthRequest> {
        return object : DataSetter<PwdAuthRequest> {
            override fun delegateDataSet(request: PwdAuthRequest) {
                // A null mDeviceInfosModel leaves both device fields null instead of throwing.
                request.touchPayInfoModel.deviceInfoModel = if (mDeviceInfosModel == null) null else mDeviceInfosModel.getMPayDeviceInformationModel()
                request.touchPayInfoModel.keyGUID = if (mDeviceInfosModel == null) null else mDeviceInfosModel.getMKeyGUID()
                request.touchPayInfoModel.token = FingerSecurityUtil.getEncodedToken(mPayToken)
                request.touchPayInfoModel.fingerPrintType = getFingerPrintType()
                try {
                    val time = System.currentTimeMillis()
                    // The d field is left empty, n carries the value from getMNonce and t the
                    // current time in milliseconds. For example, a nonce abc gives d=&n=abc&t=
                    // followed by that time.
                    val nonceStr = "d=&n=${getMNonce()}&t=$time"
                    // The public key is chosen by environment: keyTest when Env.isTestEnv() is
                    // true, keyProduct otherwise. NO_WRAP then keeps the Base64 result on a single
                    // line.
                    val sData = RSAUtil.encryptByPublicKey(nonceStr.toByteArray(),
                        if (Env.isTestEnv()) keyTest else keyProduct)
                    request.sdata = Base64.encodeToString(sData, Base64.NO_WRAP)

                } catch (e: java.lang.Exception) {
                    // If encryption fails, sdata stays unset and the request still proceeds; the
                    // exception is only logged.
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_verifyfinger_encode_error")
                }
            }
        }
    }

    override fun onVerifyFailed(
        resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?
    ) {
        super.onVerifyFailed(resultCode, resultMessage, supportDegradeVerify, degradeVerifyData, popPromptMsg)
        // Codes 9 and 23 share the same handling, as the class note states.
        if (resultCode == 9 || resultCode == 23) {
            mFingerFailedCallback?.apply {
                callBack()
            }
        }
    }

    override fun verifyRequestData(isModify: Boolean) {
        // With the alternate callback set, the same device, key, token and type fields are built,
        // but no nonce or sdata is added and super is never called.
        if (mFingerFailedCallback2 != null) {
            var fingerData: TouchPayInfoModel? = TouchPayInfoModel()
            fingerData?.deviceInfoModel = if (mDeviceInfosModel == null) null else mDeviceInfosModel.getMPayDeviceInformationModel()
            fingerData?.keyGUID = if (mDeviceInfosModel == null) null else mDeviceInfosModel.getMKeyGUID()
            fingerData?.token = FingerSecurityUtil.getEncodedToken(mPayToken)
            fingerData?.fingerPrintType = getFingerPrintType()
            mFingerFailedCallback2?.apply {
                fingerData(fingerData as TouchPayInfoModel)
            }
        } else {
            super.verifyRequestData(isModify)
        }
    }

    private fun startFingerPay() {
        // Devices without fingerprint support go straight to password with isModify false.
        if (!FingerPassUtil.isDeviceSupportFinger(attachContext)) {
            verifyPassword(false)
            return
        }

        // Any text set earlier, such as the modified-fingerprint message, is kept; a default is
        // filled only when none exists.
        if (StringUtil.emptyOrNull(getVerifyText())) {
            setVerifyText(PayResourcesUtil.getString(R.string.pay_finger_verify_text))
        }
        val fingerpass = FingerPass.getInstance(attachContext)
        // Only the exact value B selects the new dialog. A null pageModel, null abTestInfo or any
        // other value uses the old one.
        val isNewFingerDialog = pageModel?.abTestInfo?.newFingerSwitch == "B"
        val callSuccess = fingerpass.identifyFinger(isNewFingerDialog, attachContext, true, getVerifyText(), object : FingerPass.FingerIdentifyListener {
            override fun onIdentifySuccess(resultCode: Int) {
                // verifyRequestData runs only when FingerInfoControl signals this Handler, so the
                // request step waits for that signal.
                FingerInfoControl.setFingerPayInfo(mFingerData, FingerSecurityUtil.getEncodedToken(mPayToken), Handler(Handler.Callback {
                    verifyRequestData(false)
                    true
                }))
            }

            override fun onIdentifyFail(resultCode: Int) {
                verifyPassword(false)
            }

            override fun onIdentifyCancel(resultCode: Int) {
                // Code 1004 falls back to password. Any other cancel restarts the prompt, unless
                // FingerPass cancels on stop or the code is 1003; in those cases the whole
                // verification is cancelled.
                if (resultCode == 1004) {
                    verifyPassword(false)
                } else if (!fingerpass.isCallCancelOnStop && resultCode != 1003) {
                    startFingerPay() // 检测时回调了cancel方法，要重新调用指纹
                } else {
                    verifyCancel()
                }
            }

            override fun onCallPasswordFromFingerDialog() {
                verifyPassword(false)
            }
        })

        // A false result from identifyFinger also sends the user to password.
        if (!callSuccess) {
            verifyPassword(false)
        }
    }

    /**
     * Shows a one-button alert and calls verifyPassword(false) once the user confirms.
     */
    private fun callVerifyPassword() {
        AlertUtils.showSingleButtonExcute(attachContext, PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), PayResourcesUtil.getString(R.string.pay_btn_confirm)) { verifyPassword(false) }
    }

    /**
     * Every password path in this class, including those from the scan listener, goes through here
     * and is routed to mFingerFailedCallback2 when it is set.
     */
    override fun verifyPassword(isModify: Boolean) {
        if (mFingerFailedCallback2 != null) {
            mFingerFailedCallback2?.apply {
                verifyPassword(isModify)
            }
        } else {
            super.verifyPassword(isModify)
        }
    }

    /**
     * Lets a caller receive the fingerprint payload and password requests directly instead of
     * going through the VerifyMethod flow.
     */
    interface FingerCallback {
        fun fingerData(data: TouchPayInfoModel)
        fun verifyPassword(isModify: Boolean = false)
        fun onCancel()
    }

    /**
     * Base64 public key strings consumed by RSAUtil.encryptByPublicKey in getDataSetter, one per
     * environment.
     */
    companion object {
        private const val keyTest = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
        private const val keyProduct = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
    }
}
