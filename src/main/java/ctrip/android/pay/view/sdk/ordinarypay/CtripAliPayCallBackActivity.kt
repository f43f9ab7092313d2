/*
 * Receives the Alipay return intent, finds the registered IAliPayController and hands it a local
 * result code, then finishes right away. A cancel URI reports 2. Any other URI has its is_success
 * and trade_status query values added to the controller's trace map and logged, and those values
 * then choose between 0 and 2. The controller registration is removed in onDestroy.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.os.Bundle

import com.ctrip.apm.uiwatch.UIWatchIgnore

import ctrip.android.pay.business.interpolator.IAliPayController
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity

@UIWatchIgnore
class CtripAliPayCallBackActivity: CtripPayBaseActivity() {

    companion object{
        /**
         * The same key is used for the lookup in onCreate and for the removal in onDestroy.
         */
        val CLASS_NAME = IAliPayController::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.payLogDevTrace("o_pay_watch_alipay_callback")
        val intent = intent
        val uri = intent.data
        var controller = GlobalDataController.getPayController(CLASS_NAME)
        // If no matching controller is registered, the activity finishes without reporting any
        // result.
        if (controller == null || controller !is IAliPayController) {
            finishCurrentActivity()
            return
        }
        // The comparison ignores case, and a match reports 2 without writing the trace log.
        if (uri != null && uri.toString().equals("welfarectripalipay://alipaysignpaycancel", ignoreCase = true)) {
            controller.alipayLocalResult(2)
        } else {
            val map = controller.getLogTraceMap()
            if (map != null && uri != null) {
                map["is_success"] = uri.getQueryParameter("is_success")
                map["trade_status"] = uri.getQueryParameter("trade_status")
                PayLogUtil.logDevTrace("o_pay_alipay_signpay_success", map)
            }
            // Both values must match for success: a URI with is_success=T and
            // trade_status=WAIT_BUYER_PAY, or a null URI, reports 2.
            if (uri != null && "T" == uri.getQueryParameter("is_success") && "TRADE_SUCCESS" == uri.getQueryParameter("trade_status")) {
                controller.alipayLocalResult(0)
            } else {
                controller.alipayLocalResult(2)
            }
        }
        finishCurrentActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalDataController.removePayController(CLASS_NAME)
    }
}
