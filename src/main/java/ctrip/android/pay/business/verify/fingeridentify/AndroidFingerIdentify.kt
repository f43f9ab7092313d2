/*
 * Adapts the platform FingerprintManager callback to the FingerPass listener interface, showing a
 * custom fingerprint dialog in a CtripBaseActivity while the sensor listens. Callers register a
 * listener with setOnFinishListener before identifying; the dialog overload checks preconditions,
 * shows the dialog, starts the scan animation and then starts listening with this object as the
 * callback. Sensor results come back through the authentication callbacks, which dismiss the
 * dialog by its fragment tag and turn outcomes into numeric codes for the listener. The
 * mIsCancelCallPsd flag is set by the dialog's buttons and dismiss handlers before they stop
 * listening, and it decides how a later cancel error is reported.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.LogUtil

class AndroidFingerIdentify(private val mContext: Context?) : FingerprintManager.AuthenticationCallback(), IBrandFingerIdentify {
    private var mFingerIdentifyListener: FingerPass.FingerIdentifyListener? = null
    /**
     * Starts true, so a cancel error that arrives before any button or dismiss handler changes it
     * is reported as a request for password entry; read in onAuthenticationError.
     */
    private var mIsCancelCallPsd = true
    /**
     * Set only when the context is a CtripBaseActivity; without it isFingerPassEnabled is false
     * and the dialog cannot be looked up by tag.
     */
    private var mCtripBaseActivity: CtripBaseActivity? = null
    private var mFingerIdentifyView: FingerIdentifyView? = null
    private var mFingerAuthentication: AndroidFingerAuthentication? = null
    /**
     * Exposed through isCallCancelOnStop; the dialog overload clears it before showing the dialog,
     * and the first dismiss handler sets it when it closes the dialog.
     */
    private var mIsCallCancelOnStop = false

    /**
     * With a null context the view and the authentication helper both stay null, so prepIdentify
     * and the enabled checks fail.
     */
    init {
        if (mContext is CtripBaseActivity) {
            mCtripBaseActivity = mContext
        }
        if (mContext != null) {
            mFingerIdentifyView = FingerIdentifyView(mContext)
            mFingerAuthentication = AndroidFingerAuthentication(mContext)
        }
    }

    override fun isFingerPassEnabled(): Boolean {
        return if (mCtripBaseActivity == null || mFingerAuthentication == null) {
            false
        } else mFingerAuthentication!!.isFingerPrintEnabled
    }

    override fun isFingerRegistered(): Boolean {
        return if (!isFingerPassEnabled()) {
            false
        } else mFingerAuthentication!!.isFingerPrintRegister
    }

    /**
     * A null stored context gives false, even when the argument is also null.
     */
    override fun isDuplicatedContext(context: Context?): Boolean {
        return mContext?.equals(context) ?: false
    }

    /**
     * 开启指纹监听，开始指纹验证
     */
    fun identifyFinger(): Boolean {
        // Only starts the sensor and shows no dialog, so the dialog overload calls this after the
        // dialog is up; returns true once the preconditions pass.
        if (!prepIdentify()) {
            return false
        }
        if (mFingerAuthentication != null) {
            mFingerAuthentication!!.startFingerListening(this)
        }
        // 指纹识别开启
        PayLogUtil.payLogDevTrace("o_pay_finger_android_start")
        return true
    }

    /**
     * Returns false without showing anything when prepIdentify fails or the helper reports that
     * fingerprint auth cannot run; otherwise the dialog is shown first, a null hint becomes an
     * empty string, and the result of the no-argument identifyFinger is returned.
     */
    override fun identifyFinger(allowPassword: Boolean, hint: String?, isBackable: Boolean): Boolean {
        // 指纹识别开启
        PayLogUtil.payLogDevTrace("o_pay_finger_android_start")
        if (!prepIdentify()) {
            return false
        }
        // A missing helper yields null here, which the == true test treats like false.
        val isCouldFingerAuth = if (mFingerAuthentication != null) mFingerAuthentication!!.isCouldFingerAuth else null
        if (isCouldFingerAuth == true) {
            // Cleared so that only a dismissal through the first handler below marks the stop as a
            // cancel.
            setCallCancelOnStop(false)
            val fingerView = getfingerView(allowPassword, hint ?: "")
            // 弹出自定义的指纹识别框
            PayUiUtil.showCustomDialog(null, mCtripBaseActivity, fingerView,
                    TAG_CUSTOM_VIEW_ANDROID_FINGER, false, isBackable, CtripDialogHandleEvent {
                // Returns early when no fragment carries the tag or it is already being removed,
                // so the stop and dismiss steps run only while the dialog is still live.
                val fragment = mCtripBaseActivity!!.supportFragmentManager.findFragmentByTag(TAG_CUSTOM_VIEW_ANDROID_FINGER)
                if (fragment == null || fragment.isRemoving) {
                    return@CtripDialogHandleEvent
                }
                // Marks a plain cancel, so a following cancel error is reported as
                // onIdentifyCancel(1003) instead of a password request.
                mIsCancelCallPsd = false
                setCallCancelOnStop(true)
                dismissDialog()
                if (mFingerAuthentication != null) {
                    mFingerAuthentication!!.stopFingerListening()
                }
            }, CtripDialogHandleEvent {
                // Unlike the first handler, this one neither checks nor dismisses the fragment; it
                // only marks a plain cancel and stops the sensor.
                mIsCancelCallPsd = false
                if (mFingerAuthentication != null) {
                    mFingerAuthentication!!.stopFingerListening()
                }
            })
            if (mFingerIdentifyView != null) {
                mFingerIdentifyView!!.startScanAnimation()
            }
            return identifyFinger()
        } else {
            LogUtil.e("Can't finger auth.")
            return false
        }
    }

    /**
     * Always returns true; with no helper nothing is stopped.
     */
    override fun cancelIdentify(): Boolean {
        if (mFingerAuthentication != null) {
            mFingerAuthentication!!.stopFingerListening()
        }
        return true
    }

    override fun setCallCancelOnStopDefalutValue() {
        setCallCancelOnStop(false)
    }

    override fun isCallCancelOnStop(): Boolean {
        return this.mIsCallCancelOnStop
    }

    override fun setCallCancelOnStop(isCallCancelOnStop: Boolean) {
        mIsCallCancelOnStop = isCallCancelOnStop
    }

    /**
     * Checks the listener, then the context, then the helper, then whether fingerprint is enabled,
     * logging the first failing reason; setOnFinishListener must therefore run before any identify
     * call.
     */
    private fun prepIdentify(): Boolean {
        if (mFingerIdentifyListener == null) {
            LogUtil.e("Identify listener is null.")
            return false
        }
        if (mContext == null) {
            LogUtil.e("Context does not exist.")
            return false
        }
        if (mFingerAuthentication == null) {
            LogUtil.e("fingerAuthentication is null")
            return false
        }
        val isFingerprintEnabled = if (mFingerAuthentication != null) mFingerAuthentication!!.isFingerPrintEnabled else null
        if (isFingerprintEnabled == null || !isFingerprintEnabled) {
            LogUtil.e("Fingerprint Service is not supported in the device")
            return false
        }
        return true
    }

    /**
     * Returns null when no identify view exists. Both button handlers stop the sensor and differ
     * only in mIsCancelCallPsd: false for the cancel button, true for the password link.
     */
    private fun getfingerView(allowPassword: Boolean, hint: String): View? {
        // 初始化指纹识别浮层
        PayLogUtil.payLogDevTrace("o_pay_finger_android_init_dialog_view")
        return if (mFingerIdentifyView != null) {
            mFingerIdentifyView!!.getFingerView(mContext, allowPassword, hint, CtripDialogHandleEvent {
                //取消
                mIsCancelCallPsd = false
                if (mFingerAuthentication != null) {
                    mFingerAuthentication!!.stopFingerListening()
                }
                // 点击指纹识别浮层取消按钮
                PayLogUtil.payLogDevTrace("o_pay_finger_android_cancel")
            }, CtripDialogHandleEvent {
                //呼起密码
                mIsCancelCallPsd = true
                if (mFingerAuthentication != null) {
                    mFingerAuthentication!!.stopFingerListening()
                }
                // 点击指纹识别浮层“使用密码”文字
                PayLogUtil.payLogDevTrace("o_pay_finger_android_to_pwd")
            })
        } else null
    }

    /**
     * Only a CtripBaseDialogFragmentV2 found under the tag is dismissed; any other fragment, or a
     * missing activity, is left alone.
     */
    private fun dismissDialog() {
        val fragment = mCtripBaseActivity?.supportFragmentManager?.
                findFragmentByTag(TAG_CUSTOM_VIEW_ANDROID_FINGER)
        if (fragment is CtripBaseDialogFragmentV2) {
            (fragment as CtripBaseDialogFragmentV2).dismissSelf()
        }
    }

    /**
     * Dismisses the dialog and maps the error to one listener call: hardware unavailable, no space
     * and unlisted codes give onIdentifyFail(1002), unable to process gives 1005, timeout gives
     * onIdentifyCancel(1004), and both lockouts give onIdentifyFail(1007). With no listener the
     * error is only logged and the dialog stays.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        // 验证错误
        PayLogUtil.payLogDevTrace("o_pay_finger_auth_error", "errorCode:$errorCode")
        if (mFingerIdentifyListener == null) {
            PayLogUtil.payLogDevTrace("o_pay_finger_auth_error", "mFingerIdentifyListener is null and errorCode:$errorCode")
            return
        }
        dismissDialog()
        when (errorCode) {
            FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, FingerprintManager.FINGERPRINT_ERROR_NO_SPACE -> mFingerIdentifyListener?.onIdentifyFail(1002)
            FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS -> mFingerIdentifyListener?.onIdentifyFail(1005)
            FingerprintManager.FINGERPRINT_ERROR_TIMEOUT -> mFingerIdentifyListener?.onIdentifyCancel(1004)
            // Only the cancel branches clear the listener, so later callbacks hit the null checks
            // and are ignored, while other errors keep the listener registered.
            FingerprintManager.FINGERPRINT_ERROR_CANCELED, FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED -> {
                if (mIsCancelCallPsd) {
                    mFingerIdentifyListener?.onCallPasswordFromFingerDialog()
                    mFingerIdentifyListener = null
                } else {
                    mFingerIdentifyListener?.onIdentifyCancel(1003)
                    mFingerIdentifyListener = null
                }
            }
            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> mFingerIdentifyListener?.onIdentifyFail(1007)
            else -> mFingerIdentifyListener?.onIdentifyFail(1002)
        }
    }

    /**
     * Help messages only show the error hint; they neither end authentication nor reach the
     * listener.
     */
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        // 小米设备的 1021 提示不作为错误展示
        if (FingerPassUtil.isXiaoMiDevice() && 1021 == helpCode) {
            PayLogUtil.payLogDevTrace("o_pay_xiaomi_finger_android_help")
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_finger_android_help")
        if (mFingerIdentifyView != null) {
            mFingerIdentifyView!!.showErrorHint()
        }
    }

    /**
     * Hides the error hint, dismisses the dialog and reports code 1000; without a listener the
     * success is only logged.
     */
    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        PayLogUtil.payLogDevTrace("o_pay_finger_android_success")
        if (mFingerIdentifyListener == null) {
            return
        }
        if (mFingerIdentifyView != null) {
            mFingerIdentifyView!!.setErrorHintVisibility(View.INVISIBLE)
        }
        dismissDialog()
        mFingerIdentifyListener?.onIdentifySuccess(1000)
    }

    /**
     * A non-matching finger only shows the error hint; the listener is not told and the session
     * goes on.
     */
    override fun onAuthenticationFailed() {
        PayLogUtil.payLogDevTrace("o_pay_finger_android_failed")
        if (mFingerIdentifyView != null) {
            mFingerIdentifyView!!.showErrorHint()
        }
    }

    /**
     * Must be called before identifying, since prepIdentify rejects a null listener; cancel errors
     * clear it again.
     */
    override fun setOnFinishListener(fingerIdentifyListener: FingerPass.FingerIdentifyListener) {
        mFingerIdentifyListener = fingerIdentifyListener
    }

    companion object {
        const val TAG_CUSTOM_VIEW_ANDROID_FINGER = "tag_custom_view_android_finger"
    }
}
