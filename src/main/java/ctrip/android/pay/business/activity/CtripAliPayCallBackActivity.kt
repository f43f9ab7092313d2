/*
 * Receives the Alipay callback URI, hands it to whichever controller is registered, then closes
 * itself. A controller stored in RNGlobalDataController under IAliPayResultController takes
 * precedence and gets the raw URI string. Otherwise an IAliPayController from GlobalDataController
 * gets a local result code: 0 for the authorize and trade-success cases, 2 for the cancel and all
 * other cases, chosen from markers in the URI or from its query parameters. With neither
 * controller registered, the activity only logs and finishes. onDestroy drops the
 * IAliPayController registration.
 */
package ctrip.android.pay.business.activity

import android.os.Bundle
import com.ctrip.apm.uiwatch.UIWatchIgnore
import ctrip.android.pay.business.interpolator.IAliPayController
import ctrip.android.pay.business.interpolator.IAliPayResultController
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.data.RNGlobalDataController
import ctrip.android.pay.foundation.util.PayLogUtil

@UIWatchIgnore
class CtripAliPayCallBackActivity : PayBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.payLogDevTrace("o_pay_watch_alipay_callback")
        val uri =intent.data
        // Looked up first because, when present, it handles the callback instead of the
        // IAliPayController.
        val controller =RNGlobalDataController.getPayController(IAliPayResultController::class.java.name) as?IAliPayResultController
        var logTraceMap: HashMap<String, String?> ?= null
        val aliPayController  = GlobalDataController.getPayController(CLASS_NAME)
        val payController = aliPayController  as? IAliPayController
        if (payController == null && controller ==null) {
            PayLogUtil.payLogDevTrace("o_pay_fast_sign_auth_transition_page")
            finish()
            return
        }
        // The return inside apply leaves onCreate, so the result-code path below never runs when
        // this controller exists.
        controller?.apply {
            onAliPayResult( if (uri == null ) "" else uri.toString())
            PayLogUtil.payLogDevTrace("o_pay_alipay_result_qrn",  if (uri == null) "" else uri.toString())
            finish()
            return
        }

        payController?.apply {
            logTraceMap = getLogTraceMap()
        }
        if (uri != null && uri.toString().contains("://alipaysignpaycancel", true)) {
            payController?.alipayLocalResult(2)
            finishCurrentActivity()
            return
        }
        // This cancel check must stay before the plain newalipayauthorize check, because
        // ://newalipayauthorize_cancel also contains ://newalipayauthorize and would otherwise be
        // reported as 0.
        if (uri != null && uri.toString().contains("://newalipayauthorize_cancel", true)) {
            payController?.alipayLocalResult(2)
            PayLogUtil.logDevTrace("o_pay_alipay_newalipayauthorize_cancel", logTraceMap)
            finishCurrentActivity()
            return
        }
        if (uri != null && uri.toString().contains("://newalipayauthorize", true)) {
            payController?.alipayLocalResult(0)
            PayLogUtil.logDevTrace("o_pay_alipay_newalipayauthorize", logTraceMap)
            finishCurrentActivity()
            return
        }
        // The map is filled and logged only when the IAliPayController supplied one and a URI
        // arrived.
        if (logTraceMap != null && uri != null) {
            logTraceMap!!["is_success"] = uri.getQueryParameter("is_success")
            logTraceMap!!["trade_status"] = uri.getQueryParameter("trade_status")
            PayLogUtil.logDevTrace("o_pay_alipay_signpay_success", logTraceMap)
        }
        // Success needs both is_success=T and trade_status=TRADE_SUCCESS; for example,
        // is_success=T with trade_status=WAIT_BUYER_PAY gives 2, and so does a null URI.
        if (uri != null && "T" == uri.getQueryParameter("is_success") && "TRADE_SUCCESS" == uri.getQueryParameter("trade_status")) {
            payController?.alipayLocalResult(0)
        } else {
            payController?.alipayLocalResult(2)
        }
        finishCurrentActivity()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after the early finish paths, clearing the
        // IAliPayController registration.
        GlobalDataController.removePayController(CLASS_NAME)
    }

    companion object {
        val CLASS_NAME: String = IAliPayController::class.java.name
    }
}
