/*
 * Runs one fingerprint check for a payment flow and reduces the outcome to a success callback or a
 * failure callback carrying a message and a numeric code. startFinger first asks FingerprintFacade
 * whether the enrolled fingerprints changed, failing with code 7 if so, and otherwise starts
 * verification through the FingerPass instance for the context.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

class BiometricVerifyTools(
        private val mContext: Context?,
        private val onSuccess: ()->Unit,
        private val onFaild: (String,Int)->Unit){
    fun startFinger() {
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(isModified: Boolean) {
                if (isModified) {
                    onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_modified),7)
                } else {
                    startFingerPay()
                }
            }
        })
    }

    /**
     * An unsupported device, or a false return from identifyFinger, fails with code 7 and the
     * password hint.
     */
    private fun startFingerPay() {
        // 提供默认、样式化的指纹识别界面
        if (!FingerPassUtil.isDeviceSupportFinger(mContext)) {
            onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),7)
            return
        }
        val identifyTxt = PayResourcesUtil.getString(R.string.pay_finger_verify_text)
        val fingerPass = FingerPass.getInstance(mContext)
        // 展示指纹验证界面
        val result = fingerPass.identifyFinger(true, mContext, true, identifyTxt, object : FingerPass.FingerIdentifyListener {
            override fun onIdentifySuccess(resultCode: Int) {
                onSuccess.invoke()
            }

            override fun onIdentifyFail(resultCode: Int) {
                onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),7)
            }

            // Code 1004 fails with code 6 and the hint; code 1003, or a stop flagged by
            // isCallCancelOnStop, fails with an empty message and code 3; any other cancel
            // restarts verification by calling startFingerPay again.
            override fun onIdentifyCancel(resultCode: Int) {
                if (resultCode == 1004) {
                    onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),6)
                } else if (fingerPass.isCallCancelOnStop || resultCode == 1003) {
                    onFaild.invoke("",3)
                } else {
                    startFingerPay()
                }
            }

            // A password request from the dialog fails with an empty message and code 6.
            override fun onCallPasswordFromFingerDialog() {
                onFaild.invoke("",6)
            }
        })
        if (!result) onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),7)
    }
}
