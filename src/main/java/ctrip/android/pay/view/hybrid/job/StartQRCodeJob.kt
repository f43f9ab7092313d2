/*
 * Reads a requestId from the H5 JSON into the requestId field and calls startQRPay only when it is
 * non-blank. Otherwise the user sees a busy toast and the case is logged.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONException
import org.json.JSONObject

/**
 * 支付设置 启动二维码Job
 */
class StartQRCodeJob : AbstractJob {
    var requestId: String? = ""

    constructor(h5Fragment: Fragment): super(h5Fragment)
    constructor(activity: Activity): super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        try {
            // A null input leaves requestId null through the safe call, which the blank check
            // below treats like an empty id.
            requestId = inJsonObj?.optString("requestId", "")
        } catch ( jsonException: JSONException) {
            jsonException.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_qrcode_requestid_error", jsonException.message)
        }
        if (requestId.isNullOrBlank()) {
            CommonUtil.showToast("系统繁忙，请稍后重试(-1)")
            PayLogUtil.payLogDevTrace("o_pay_qrcode_requestid_null", "requestid is null")
            return
        }
        startQRPay()
    }

    private fun startQRPay() {
    }
}
