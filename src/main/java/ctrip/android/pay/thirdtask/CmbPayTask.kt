package ctrip.android.pay.thirdtask

import android.app.Activity
import android.content.Context
import ctrip.android.pay.third.IPayThirdTask
import ctrip.android.pay.third.PayThirdConstants
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.view.cmbapi.CMBPayUtils

/**
 * China Merchants Bank one-net pay (PayThidType.CMB_PAY), over CMBPayUtils' API handle; when the
 * bank app can't take the order the callback gets "skip_third_failed".
 */
class CmbPayTask : IPayThirdTask {

    override fun isSupportPay(resource: String?, application: Context?): Boolean {
        return CMBPayUtils.getInstance().getCmbAPI(application as? Activity)?.isCMBAppInstalled() == true
    }

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        val api = CMBPayUtils.getInstance().getCmbAPI(context as? Activity)
        if (api == null || !api.isCMBAppInstalled() || !api.sendReq(sign)) {
            callback(PayThirdUtil.buildThirdPayResult(PayThirdConstants.PayState.SKIP_THIRD_FAILED,
                    PayThirdConstants.OPERATION_CODE_PAY_FAIL, -1, ""))
        }
    }
}
