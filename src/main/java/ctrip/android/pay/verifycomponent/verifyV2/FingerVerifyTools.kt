/*
 * Runs a local fingerprint check for payment verification and reports the outcome only through the
 * two constructor callbacks. startFinger first asks FingerprintFacade whether the enrolled
 * fingerprints changed, and only when they did not does startFingerPay check device support, then
 * the downgrade switch in FingerVerifyMonitor, and only then start identification through
 * FingerPass. Identification outcomes are logged to FingerVerifyMonitor.fingerVerifyResult before
 * the matching callback fires, and some cancel codes restart startFingerPay from the top.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.Context
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel

/**
 * onFaild receives a message, which may be empty, and an error code. onSuccess takes no arguments.
 */
class FingerVerifyTools(private val mContext: Context?, private val pageModel: PayVerifyPageViewModel?, private val onSuccess: () -> Unit, private val onFaild: (msg: String, errorCode: Int) -> Unit) {

    public fun startFinger() {
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(modified: Boolean) {
                // A changed fingerprint set fails at once with code 7, before the sensor is
                // touched.
                if (modified) {
                    onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_modified), 7)
                } else {
                    startFingerPay()
                }
            }
        })
    }

    private fun startFingerPay() {
        val isDeviceSupport = FingerPassUtil.isDeviceSupportFinger(mContext)
        if (!isDeviceSupport) {
            onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), 7)
            return
        }

        // 开启本地指纹降级开关
        if (FingerVerifyMonitor.startFingerVerify(pageModel)) {
            // A true return from startFingerVerify takes the downgrade path: it fails with code 7,
            // logs "Downgrade" with code 0, and never prompts for a finger.
            onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), 7)
            FingerVerifyMonitor.fingerVerifyResult(0, "Downgrade")
            return
        }
        val text = PayResourcesUtil.getString(R.string.pay_finger_verify_text)
        val fingerPass = FingerPass.getInstance(mContext)
        // The first argument is true only when NewFingerSwitch equals "B", so a null pageModel or
        // abTestInfo gives false. If identifyFinger returns false, the block below logs -1 and
        // fails with code 7.
        if (!fingerPass.identifyFinger(pageModel?.abTestInfo?.NewFingerSwitch == "B", mContext, true, text, object : FingerPass.FingerIdentifyListener {
                    override fun onIdentifySuccess(iResultCode: Int) {
                        FingerVerifyMonitor.fingerVerifyResult(iResultCode, "Success")
                        onSuccess.invoke()
                    }

                    override fun onIdentifyFail(iResultCode: Int) {
                        FingerVerifyMonitor.fingerVerifyResult(iResultCode, "Fail")
                        onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), 7)
                    }

                    override fun onIdentifyCancel(iResultCode: Int) {
                        FingerVerifyMonitor.fingerVerifyResult(iResultCode, "Cancel")
                        // Code 1004 fails with the password hint and code 6.
                        if (iResultCode == 1004) {
                            // 指纹锁定
                            onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), 6)
                        } else {
                            // Any other cancel code restarts the whole startFingerPay, which
                            // checks support and downgrade again, unless the cancel came on stop
                            // or the code is 1003. Those two cases end with an empty message and
                            // code 3.
                            if (!fingerPass.isCallCancelOnStop && iResultCode != 1003) {
                                startFingerPay()

                            } else {
                                onFaild.invoke("", 3)
                            }
                        }
                    }

                    // Choosing password from the fingerprint dialog fails with an empty message
                    // and code 6.
                    override fun onCallPasswordFromFingerDialog() {
                        FingerVerifyMonitor.fingerVerifyResult(0, "Switch")
                        onFaild.invoke("", 6)
                    }
                })) {
            FingerVerifyMonitor.fingerVerifyResult(-1, "Fail")
            onFaild.invoke(PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint), 7)
        }
    }
}
