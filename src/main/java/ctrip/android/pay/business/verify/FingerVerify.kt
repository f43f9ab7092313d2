/*
 * Runs a fingerprint check for a payment, with password entry as the fallback. verify first asks
 * FingerprintFacade whether the enrolled fingerprints have changed; a change sends the user to
 * password entry, otherwise the sensor prompt starts. A successful scan passes the encoded pay
 * token to FingerInfoControl, which fills mFingerData and reports back through a Handler.
 * getDataSetter fills an outgoing PwdAuthRequest with device info, key GUID, token and an
 * RSA-encrypted, Base64 payload. When mFingerFailedCallback2 is set, it takes over the password
 * step and the request-data step from the base class.
 */
package ctrip.android.pay.business.verify

import android.os.Handler
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil.isDeviceSupportFinger
import ctrip.android.pay.business.verify.model.PayVerifyPageViewModel
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.android.pay.foundation.server.service.PwdAuthRequest
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil
import ctrip.foundation.util.StringUtil

class FingerVerify(
    attachContext: FragmentActivity,
    mDeviceInfosModel : CtripPaymentDeviceInfosModel?,
    requestID : String = "",
    callBack: VerifyMethod.VerifyCallBack? = null,
    pageModel: PayVerifyPageViewModel?
) : VerifyMethod(attachContext, requestID, callBack, pageModel) {

    /**
     * Starts empty and is filled by FingerInfoControl.setFingerPayInfo only after a successful
     * identification.
     */
    var mFingerData = TouchPayInfoModel()

    /**
     * Fired from onVerifyFailed, only for result codes 23 and 9.
     */
    var mFingerFailedCallback : CtripDialogHandleEvent? = null
    /**
     * When non-null, it receives verifyPassword and verifyRequestData in place of the base class.
     */
    var mFingerFailedCallback2 : FingerVerifyCallback? = null

    val mDeviceInfosModel: CtripPaymentDeviceInfosModel?
    var mPayToken = ""

    /**
     * A null model leaves deviceInfoModel and keyGUID null in every request built here, because
     * the reads use safe calls.
     */
    init {
        this.mDeviceInfosModel = mDeviceInfosModel
    }

    override fun verify(isModify: Boolean) {
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(fingerprintModified: Boolean) {
                // A changed fingerprint set forces the password path with isModify true and a
                // notice text. Otherwise any missing stored IDs are recorded before scanning.
                if (fingerprintModified) {
                    verifyText = getString(R.string.pay_finger_modified)
                    verifyPassword(true)
                } else {
                    FingerprintFacade.updateFingerprintIdsIfNotExist()
                    startFingerPay()
                }
            }
        })
    }

    /**
     * Retries the scan without repeating the fingerprint-modified check.
     */
    override fun reVerify() {
        startFingerPay()
    }

    override fun getDataSetter(): DataSetter<PwdAuthRequest> {
        return object :DataSetter<PwdAuthRequest>{
            override fun delegateDataSet(request: PwdAuthRequest) {
                val touchPayInfoModel = request.touchPayInfoModel
                touchPayInfoModel.deviceInfoModel = mDeviceInfosModel?.mPayDeviceInformationModel
                touchPayInfoModel.keyGUID = mDeviceInfosModel?.mKeyGUID
                // Encodes whatever mPayToken holds when the request is built, so the token must be
                // set before this runs.
                touchPayInfoModel.token = FingerSecurityUtil.getEncodedToken(mPayToken)

                try {
                    // The plaintext carries the nonce and the current time in milliseconds.
                    // Env.isTestEnv chooses which public key encrypts it.
                    val pd = "d=&n=${mNonce}&t=${System.currentTimeMillis()}"
                    val sdata = Base64.encodeToString(RSAUtil.encryptByPublicKey(pd.toByteArray(),if (Env.isTestEnv()) FAT_PUBLIC_KEY else PRO_PUBLIC_KEY),Base64.NO_WRAP)
                    request.sdata =sdata
                } catch (exception: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(exception,"o_pay_verifyfinger_encode_error")
                }
            }

        }
    }

    override fun onVerifyFailed(resultCode: Int, resultMessage: String) {
        super.onVerifyFailed(resultCode, resultMessage)
        // The base failure handling always runs first. Codes 23 and 9 also notify
        // mFingerFailedCallback.
        if (resultCode == 23 || resultCode == 9) {
            mFingerFailedCallback?.callBack()
        }
    }

    override fun verifyRequestData(isModify: Boolean) {
        if (mFingerFailedCallback2 != null) {
            // Builds a new model rather than using mFingerData. It has the same fields as
            // delegateDataSet but no sdata, and it goes to the callback instead of a request.
            var model = TouchPayInfoModel()
            model.deviceInfoModel = mDeviceInfosModel?.mPayDeviceInformationModel
            model.keyGUID = mDeviceInfosModel?.mKeyGUID
            model.token = FingerSecurityUtil.getEncodedToken(mPayToken)
            mFingerFailedCallback2?.fingerData(model)
        } else {
            super.verifyRequestData(isModify)
        }
    }

    private fun startFingerPay() {
        // Devices without fingerprint support get a confirmation dialog that leads to password
        // entry.
        if(isDeviceSupportFinger(attachContext) == false) {
            callVerifyPassword()
            return
        }
        // Keeps a text set earlier, such as the fingerprint-modified notice, and falls back to the
        // default prompt only when it is empty.
        if (StringUtil.emptyOrNull(this.verifyText)) {
            this.verifyText = getString(R.string.pay_finger_verify_text)
        }
        val fingerPass = FingerPass.getInstance(attachContext)
        val authResult =
                fingerPass.identifyFinger(attachContext, true, this.verifyText, object : FingerPass.FingerIdentifyListener {
                    override fun onIdentifySuccess(resultCode: Int) {
                        // ReadFingerInfoHandler receives the outcome of writing the finger pay
                        // info.
                        FingerInfoControl.setFingerPayInfo(mFingerData, FingerSecurityUtil.getEncodedToken(mPayToken), Handler(ReadFingerInfoHandler(this)))
                    }
                    override fun onIdentifyFail(resultCode: Int) {
                        AlertUtils.showSingleButtonExcute(attachContext,getString(R.string.pay_verify_finger_error), getString(R.string.pay_determine), OnIdentifyFailCallback(this))
                    }

                    override fun onIdentifyCancel(resultCode: Int) {
                        // Code 1004 goes straight to password entry. Other codes restart the scan
                        // unless isCallCancelOnStop is true or the code is 1003, so a 1003 ends in
                        // verifyCancel.
                        if (resultCode == 1004) {
                            verifyPassword()
                        } else {
                            if (!fingerPass.isCallCancelOnStop && resultCode != 1003) {
                                startFingerPay()
                            } else {
                                verifyCancel()
                            }
                        }
                    }

                    override fun onCallPasswordFromFingerDialog() {
                        verifyPassword()
                    }
                })
        // False means the prompt could not start, so the same password-fallback dialog is shown.
        if (!authResult) {
            callVerifyPassword()
        }
    }

    private fun callVerifyPassword() {
        // Password entry begins only after the user confirms the dialog.
        AlertUtils.showSingleButtonExcute(attachContext, getString(R.string.pay_finger_identify_fail_and_call_password_hint), getString(R.string.pay_btn_confirm), object : CtripDialogHandleEvent {
            override fun callBack() {
                verifyPassword()
            }
        })
    }

    override fun verifyPassword(isModify: Boolean) {
        if (mFingerFailedCallback2 != null) {
            mFingerFailedCallback2?.verifyPassword(isModify)
        } else {
            super.verifyPassword(isModify)
        }
    }

    /**
     * Only verifyPassword and fingerData are called here, and verifyPassword defaults isModify to
     * false.
     */
    interface FingerVerifyCallback {
        fun onCancel()
        fun verifyPassword(isModify: Boolean = false)
        fun fingerData(touchPayInfoModel: TouchPayInfoModel)
    }
}
