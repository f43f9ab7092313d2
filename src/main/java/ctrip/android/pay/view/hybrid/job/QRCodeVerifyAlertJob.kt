/*
 * Checks that the H5 container exists, then asks FingerPassUtil to initialise device fingerprint
 * support on it. In the callback it passes, the job sets the container window's soft input mode so
 * the keyboard stays hidden.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity
import android.view.WindowManager

import androidx.fragment.app.Fragment

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

class QRCodeVerifyAlertJob: AbstractJob {
    constructor(activity: Activity): super(activity)
    constructor(h5Fragment: Fragment?): super(h5Fragment)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        if(h5Container == null) {
            // A missing container is only logged; no fingerprint setup runs.
            PayLogUtil.payLogDevTrace("o_pay_qrcode_verify_job_h5Container_null")
            return
        }
        // 初始化设备指纹支持后隐藏软键盘
        FingerPassUtil.initDeviceSupportFinger(h5Container) {
            val currentMode: Int = h5Container.window.attributes.softInputMode
            h5Container.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
