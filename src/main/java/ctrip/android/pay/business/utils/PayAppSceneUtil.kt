/*
 * Keeps the current order's id and pay token in process-wide fields. When the mobile config
 * enables app scenes, it marks the scene the app is leaving for through AppSceneUtil and writes a
 * trace with that scene, its source and the stored order fields. recordCRNLeaveScene feeds
 * launchThirdPay, and clearData resets part of the stored state.
 */
package ctrip.android.pay.business.utils

import ctrip.android.basebusiness.utils.AppSceneUtil
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.util.PayLogUtil

object PayAppSceneUtil {

    /**
     * Callers outside this object set these fields; launchThirdPay reads orderId and payToken at
     * call time, so they should be filled before a scene is recorded.
     */
    var orderId: String = ""
    var requestId: String = ""
    var merchantId: String = ""
    var payToken: String = ""

    /**
     * 记录离开 App 进入 RN 支付场景 rn_payment
     */
    @JvmStatic
    fun recordCRNLeaveScene(brandId: String) {
        // The scene name is the brand id with a fixed prefix, e.g. brand "abc" gives
        // "rn_payment_abc"; the brand id also goes in as the source.
        launchThirdPay("rn_payment_$brandId", brandId)
    }

    @JvmStatic
    fun launchThirdPay(scene: String, source: String?) {
        try {
            val map = HashMap<String, String>().apply {
                // A null source becomes an empty desc.
                put("desc", source ?: "")
                put("scene", scene)
            }
            if (PayMobileConfig.isEnableAppScene()) {
                AppSceneUtil.setScene(scene, map)
                // The order fields are added only after setScene is called, for the trace written
                // next.
                map["orderId"] = orderId
                map["payToken"] = payToken
                PayLogUtil.logDevTrace("o_pay_recordAppLeaveScene", map)
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so callers never see an exception.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_recordAppLeaveScene_error")
        }
    }

    @JvmStatic
    fun clearData() {
        // Only orderId and payToken are reset; requestId and merchantId keep their values.
        orderId = ""
        payToken = ""
        PayHttpServerHelper.clearTraceId()
    }
}
