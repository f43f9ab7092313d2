/*
 * Receives WeChat pay results delivered by intent, logs them, reports cancel and send-failure
 * codes to a monitoring service, and passes each pay response to the pay controller registered
 * under the class name carried in extData. onCreate and onNewIntent both pass the current intent
 * to the WeChat API object, which calls back onResp. The api field is fetched once in onCreate and
 * reused by onNewIntent. onResp finishes the activity at the end of every callback.
 */
package ctrip.android.view.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ctrip.apm.uiwatch.UIWatchIgnore
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2
import ctrip.foundation.util.LogUtil

@UIWatchIgnore
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations suppresses the window transition when this activity opens.
        overridePendingTransition(0, 0)
        api = ThirdPay.getInstance().getWeChatAPI()
        // When getWeChatAPI returns null, no intent is handled, so onResp never runs and this
        // class does not call finish.
        if (api != null) {
            api!!.handleIntent(getIntent(), this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that later getIntent calls return this newest intent
        // rather than the launch intent.
        setIntent(intent)

        if (api != null) {
            api!!.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        LogUtil.e("onResp, errCode = " + resp.errCode)
        // The toast appears only when Env.isFAT() is true; the log line above is written every
        // time.
        if (Env.isFAT()) {
            CommonUtil.showToast("Errorcode: " + resp.errCode)
        }
        if (resp is PayResp) {
            val payResp = resp as PayResp
            // 5: response to a WeChat pay request
            if (payResp.type == 5) {
                LogUtil.e("onResp, extData = " + payResp.extData)
                val errorCode = resp.errCode
                // Only -2 and -3 send a monitor log; any other code, such as 0, falls through to
                // the routing below without one.
                when(errorCode) {
                    // user cancelled
                    -2 -> {
                        PayFoundationSOTPClient.sendMonitorErrorLogServiceAndOrderInfo(PayMonitorError.WECHAT_PAY_CANCEL,
                                errorCode.toString() + "")
                    }
                    // sending the request failed
                    -3 -> {
                        PayFoundationSOTPClient.sendMonitorErrorLogServiceAndOrderInfo(PayMonitorError.WECHAT_PAY_FAIL, errorCode.toString() + "")
                    }
                }

                val extData = payResp.extData
                // The pay request is expected to carry a controller's class name as extData; a
                // value equal to ThirdPayInterpolator's qualified name picks this branch, and any
                // other value, including null, skips both branches and only finishes.
                if (extData == ThirdPayInterpolator::class.java.name) {
                    val handler = GlobalDataController.getPayController(extData)
                    var thirdPayInterpolator : ThirdPayInterpolator? = null
                    // If the controller stored under this key is missing or of another type, the
                    // variable stays null and the response is not handled.
                    if (handler is ThirdPayInterpolator) {
                        thirdPayInterpolator = handler
                    }
                    if (null != thirdPayInterpolator) {
                        thirdPayInterpolator!!.handleResponse(resp)
                    }
                } else if (extData == ThirdPayInterpolator2::class.java.name) {
                    val handler = GlobalDataController.getPayController(extData)
                    var thirdPayInterpolator2 : ThirdPayInterpolator2? = null
                    if (handler is ThirdPayInterpolator2) {
                        thirdPayInterpolator2 = handler
                    }
                    if (null != thirdPayInterpolator2) {
                        thirdPayInterpolator2!!.handleResponse(resp)
                    }
                }
            }
        }
        // Runs for every response, whether it is a pay response or not.
        finish()
    }
}
