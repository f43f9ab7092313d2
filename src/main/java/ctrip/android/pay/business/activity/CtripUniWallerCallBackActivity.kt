/*
 * Receives a UniWallet callback URI, delivers it and finishes. If an IUniWalletResultController is
 * registered in RNGlobalDataController, it gets the URI string, or an empty string when there is
 * none. Its registration is then removed, so it handles only this callback. Otherwise the URI is
 * sent as the data field of a pay_uniwalletpay_result event through CtripEventCenter.
 */
package ctrip.android.pay.business.activity

import android.os.Bundle
import com.ctrip.apm.uiwatch.UIWatchIgnore
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.interpolator.IUniWalletResultController
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.data.RNGlobalDataController
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import org.json.JSONObject

@UIWatchIgnore
class CtripUniWallerCallBackActivity : PayBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri  =intent?.data
        PayLogUtil.payLogDevTrace("o_pay_UniWallet_callback", ViewUtil.checkString( uri?.toString(), "null"));
        val payController = RNGlobalDataController.getPayController(IUniWalletResultController::class.java.name) as? IUniWalletResultController
        if (payController == null) {
            val obj = JSONObject()
            obj.put("data", ViewUtil.checkString( uri?.toString()))
            CtripEventCenter.getInstance().sendMessage("pay_uniwalletpay_result", obj);
        } else {
            payController.onUniWalletResult( uri?.toString() ?: "")
            // Removed right after delivery, so a later callback falls through to the event
            // broadcast unless a controller is registered again.
            RNGlobalDataController.removePayController(IUniWalletResultController::class.java.name)
        }
        this.finish()
    }
}
