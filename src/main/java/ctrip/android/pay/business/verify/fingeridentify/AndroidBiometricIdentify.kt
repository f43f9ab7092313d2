/*
 * Runs fingerprint verification through the platform BiometricPrompt and reports the outcome to
 * one FingerPass.FingerIdentifyListener. setOnFinishListener must be called before identifyFinger,
 * because the callbacks read the stored listener at the moment they fire. Each terminal outcome
 * (success, error or the cancel button) calls the listener once and then clears it, so later
 * callbacks reach no one until a new listener is set. The cancel paths route to
 * onCallPasswordFromFingerDialog so the caller can switch to password payment.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

import androidx.core.content.ContextCompat

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

class AndroidBiometricIdentify(private val mContext: Context?) : IBrandFingerIdentify {

    /**
     * FingerprintManager is null when the context is null, and the enrolment check then reports
     * false.
     */
    private val isCouldFingerManager = mContext?.getSystemService(FingerprintManager::class.java)
    private var mFingerIdentifyListener: FingerPass.FingerIdentifyListener? = null

    override fun isFingerPassEnabled(): Boolean = mContext?.packageManager?.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ?: false

    override fun isFingerRegistered(): Boolean = isCouldFingerManager?.hasEnrolledFingerprints() ?: false

    /**
     * True only when the stored context is non-null and equal to the argument.
     */
    override fun isDuplicatedContext(context: Context?): Boolean = mContext != null && mContext == context

    override fun setCallCancelOnStop(value: Boolean) {
    }

    override fun isCallCancelOnStop(): Boolean = false

    override fun setCallCancelOnStopDefalutValue() {
    }

    override fun identifyFinger(allowPassword: Boolean, hint: String?, isBackable: Boolean): Boolean {
        PayLogUtil.payLogDevTrace("o_pay_finger_bio_start")
        // Requires a non-null context. The cancel button and all callbacks run on the context's
        // main executor.
        val prompt = BiometricPrompt.Builder(mContext)
                .setTitle(PayResourcesUtil.getString(R.string.ctrip_finger_verify))
                .setDescription(hint ?: "")
                .setNegativeButton(PayResourcesUtil.getString(R.string.cancel),
                        ContextCompat.getMainExecutor(mContext!!),
                        DialogInterface.OnClickListener { _, _ ->
                            PayLogUtil.payLogDevTrace("o_pay_finger_bio_negative_cancel")
                            // 取消指纹识别
                            tipCancel()
                        })
                .build()

        val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                PayLogUtil.payLogDevTrace("o_pay_finger_auth_bio_error", "errorCode:$errorCode")
                super.onAuthenticationError(errorCode, errString)
                // Error codes collapse to listener codes: 1, 4 and any unlisted code give failure
                // 1002, 2 gives 1005, 3 gives cancel 1004, 7 and 9 give 1007, and 5 and 10 offer
                // password payment instead.
                when (errorCode) {
                    1,
                    4
                    -> mFingerIdentifyListener?.onIdentifyFail(1002)

                    2
                    -> mFingerIdentifyListener?.onIdentifyFail(1005)

                    3
                    -> mFingerIdentifyListener?.onIdentifyCancel(1004)

                    5,
                    10 // UI被用户关闭
                    -> tipCancel()

                    7, 9
                    -> mFingerIdentifyListener?.onIdentifyFail(1007)

                    else -> mFingerIdentifyListener?.onIdentifyFail(1002)
                }
                // Cleared after every error so that one prompt never reports twice.
                mFingerIdentifyListener = null
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                PayLogUtil.payLogDevTrace("o_pay_finger_bio_succeed")
                super.onAuthenticationSucceeded(result)
                mFingerIdentifyListener?.onIdentifySuccess(1000)
                mFingerIdentifyListener = null
            }

            // A rejected finger is not terminal: the prompt stays open and the listener is kept
            // for later attempts.
            override fun onAuthenticationFailed() {
                PayLogUtil.payLogDevTrace("o_pay_finger_bio_failed")
                super.onAuthenticationFailed()
            }
        }

        prompt.authenticate(CancellationSignal(), ContextCompat.getMainExecutor(mContext), authenticationCallback)
        // Returns true once the prompt is shown; the actual result arrives later through the
        // listener.
        return true
    }

    /**
     * 指纹取消时可以选择密码支付
     */
    private fun tipCancel() {
        PayLogUtil.payLogDevTrace("o_pay_finger_bio_cancel_call_pwd")
        mFingerIdentifyListener?.onCallPasswordFromFingerDialog()
        mFingerIdentifyListener = null
    }

    override fun cancelIdentify(): Boolean {
        return true
    }

    override fun setOnFinishListener(fingerIdentifyListener: FingerPass.FingerIdentifyListener) {
        mFingerIdentifyListener = fingerIdentifyListener
    }
}
