/*
 * Runs the set-payment-password flow: it requests an SMS verify code, then submits the new
 * password with that code, and reports the outcome through an IPayCallback taken from the
 * activity's PaySetPasswordViewModel. In both server calls a response with non-zero rc is turned
 * into an SOTPError and passed to that call's own onFailed, so server rejections and request
 * errors are handled the same way. Error code 4001 shows a one-button dialog that reports
 * PASSWORD_EXIST when tapped, and other errors show a toast. After a successful set, the helper
 * may show a fingerprint-opening choice screen before it reports PASSWORD_SET_SUCCESS.
 */
package ctrip.android.pay.business.password.presenter

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.PayForChoiceFragment
import ctrip.android.pay.business.fragment.go2Fragment
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.password.IVerifyPasswordView
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.password.model.PaySetPasswordResultStatus
import ctrip.android.pay.business.password.model.PaySetPasswordViewModel
import ctrip.android.pay.business.password.model.getPasswordResult
import ctrip.android.pay.business.presenter.PayFingerForChoicePresenter
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.verify.VerifyFingerOpenDelegate
import ctrip.android.pay.business.verify.VerifyUtils
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.server.service.PaySendVerifyCodeResponse
import ctrip.android.pay.foundation.server.service.SetPayPwdResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import java.util.concurrent.atomic.AtomicInteger

class PayPasswordSetHelper(val context: FragmentActivity?,
                           val model: PaySetPasswordModel?, val iView: IVerifyPasswordView?) {

    /**
     * Counts failures of setPasswordWithServer for the life of this helper, across repeated
     * submissions. getVerCodeServer never changes it.
     */
    private val countDownServer = AtomicInteger(0)
    /**
     * The `is FragmentActivity` check is also false for a null context, so callback is then null
     * and every onCallback below does nothing.
     */
    private val callback: IPayCallback? = if (context is FragmentActivity) {
        (ViewModelProvider(context).get(PaySetPasswordViewModel::class.java)).callBack
    } else {
        null
    }

    fun getVerCodeServer() {
        val context = context
        val fragmentManager = context?.supportFragmentManager
        PayBusinessSOTPClient.sendVerifyCodeServer(fragmentManager, model?.safePhone, model?.initModel?.passwordToken, 3, object : PaySOTPCallback<PaySendVerifyCodeResponse> {
            override fun onSucceed(response: PaySendVerifyCodeResponse) {
                // rc 0 is the only success value. Any other rc goes through onFailed, so
                // getSMSFailed runs for both rejected responses and failed requests.
                if (response.rc == 0) {
                    iView?.getSMSSuccess()
                } else {
                    onFailed(SOTPClient.SOTPError(response.rc, response.rmsg))
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // The view is told about the failure before the error-specific dialog or toast is
                // shown.
                iView?.getSMSFailed()
                when (error?.errorCode) {
                    // password already exists
                    4001 -> {
                        AlertUtils.showSingleButtonExcute(context,
                                error?.errorInfo,
                                getString(R.string.pay_determine),
                                object : CtripDialogHandleEvent {
                                    override fun callBack() {
                                        // The PASSWORD_EXIST result is delivered only when the
                                        // user taps the dialog button, not when the dialog
                                        // appears.
                                        callback?.onCallback(getPasswordResult(model?.initModel?.passwordToken
                                                , PaySetPasswordResultStatus.PASSWORD_EXIST))
                                    }
                                })
                    }
                    else -> {
                        CommonUtil.showToast(error?.errorInfo)
                    }
                }
            }
        })

    }

    fun setPasswordWithServer(verCode: String?) {
        val context = context
        val fragmentManager = context?.supportFragmentManager
        val passwordToken = model?.initModel?.passwordToken
        val password = model?.password
        var safePhone = model?.safePhone
        // isNullOrBlank covers null, empty and whitespace-only values, so any of these falls back
        // to defaultSafePhone.
        if (safePhone.isNullOrBlank()) safePhone = model?.defaultSafePhone
        // A null openFinger is sent as false.
        val openKFinger = model?.openFinger ?: false
        PayBusinessSOTPClient.sendSetPwdServer(fragmentManager, passwordToken, password, safePhone, verCode, openKFinger, object : PaySOTPCallback<SetPayPwdResponse> {
            override fun onSucceed(response: SetPayPwdResponse) {
                val rc = response.rc
                if (rc == 0) {
                    // If a fingerprint was requested and fingerPrintResult is "F", a different tip
                    // is shown. The password still counts as set, and the success handling below
                    // still runs.
                    if (model?.openFinger == true && response.fingerPrintResult == "F") {
                        CommonUtil.showToast(getString(R.string.pay_password_set_result_tip))
                    } else {
                        CommonUtil.showToast(getString(R.string.pay_password_set_success))
                    }
                    // Fingerprint security info is written and the fingerprint ids are refreshed
                    // after every successful set, whether or not a fingerprint was requested.
                    FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(response.publicKey, response.keyGuid, response.deviceGuid)
                    FingerprintFacade.updateFingerprintIds()
                    // The guide screen is shown only if the device supports fingerprints,
                    // VerifyUtils allows a guide, default-open is off, and the user did not
                    // already ask to open a fingerprint. After the first check, model is
                    // smart-cast to non-null.
                    if (model?.supportFinger == true && VerifyUtils.shouldGuideFingerPay()
                            && !model.defaultOpenFingerPay && model.openFinger != true) {
                        guideFingerOpen {
                            callback?.onCallback(getPasswordResult(model.initModel?.passwordToken, PaySetPasswordResultStatus.PASSWORD_SET_SUCCESS))
                        }
                    } else {
                        callback?.onCallback(getPasswordResult(model?.initModel?.passwordToken, PaySetPasswordResultStatus.PASSWORD_SET_SUCCESS))
                    }
                } else {
                    onFailed(SOTPClient.SOTPError(rc, response.rmsg))
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // Every failure counts, 4001 included. The second failure still shows its normal
                // dialog or toast. The third failure instead reports PASSWORD_SET_FAILED and
                // returns early, which skips the 4001 dialog. A fourth or later failure matches no
                // branch here and falls through to the normal handling again.
                when (val count = countDownServer.incrementAndGet()) {
                    3 -> {
                        PayLogUtil.payLogDevTrace("o_pay_setpassword_exceeded_times", "error more than $count times")
                        CommonUtil.showToast(getString(R.string.pay_password_failed_three))
                        callback?.onCallback(getPasswordResult(model?.initModel?.passwordToken
                                , PaySetPasswordResultStatus.PASSWORD_SET_FAILED))
                        return
                    }
                }
                when (error?.errorCode) {
                    // password already exists
                    4001 -> {
                        AlertUtils.showSingleButtonExcute(context,
                                error?.errorInfo,
                                getString(R.string.pay_determine),
                                object : CtripDialogHandleEvent {
                                    override fun callBack() {
                                        // A tap here reports PASSWORD_EXIST. That can happen after
                                        // an earlier attempt on the same helper has already been
                                        // counted as a failure.
                                        callback?.onCallback(getPasswordResult(model?.initModel?.passwordToken
                                                , PaySetPasswordResultStatus.PASSWORD_EXIST))
                                    }
                                }
                        )
                    }
                    else -> {
                        CommonUtil.showToast(error?.errorInfo)
                    }
                }
            }
        })
    }

    /**
     * finalCallBack runs exactly once on each path: when the choice screen reports success, when
     * it reports cancel, or straight away when there is no fragment manager.
     */
    private fun guideFingerOpen(finalCallBack: () -> Unit) {
        val operationCallback = object : PayForChoiceFragment.OperationCallback {
            override fun onSuccess(context: Context?) {
                finalCallBack()
            }

            override fun onCancel(context: Context?) {
                finalCallBack()
            }
        }
        // A null passwordToken is passed as an empty string, and a null defaultOpenFingerPay is
        // passed through unchanged.
        val delegate = VerifyFingerOpenDelegate(this.context, "", this.model?.initModel?.passwordToken
                ?: "", "", this.model?.initModel?.ext, "set_password", this.model?.protocolTitle, this.model?.protocolUrl, this.model?.defaultOpenFingerPay)
        val presenter = PayFingerForChoicePresenter(delegate)
        val fragment = PayForChoiceFragment.newInstance(0, operationCallback, presenter)
        val fragmentManager = this.context?.supportFragmentManager
        if (fragmentManager != null) {
            // A null isFullScreen is treated as not full screen.
            go2Fragment(this.model?.initModel?.isFullScreen
                    ?: false, fragmentManager, fragment, null, null)
        } else {
            // With no fragment manager the choice screen cannot be shown, so the success result is
            // delivered at once and the flow does not stall.
            finalCallBack()
        }
    }
}
