package ctrip.android.pay.thirdtask

import android.content.Context
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.third.IPayThirdTask
import ctrip.android.pay.third.PayThirdConstants
import ctrip.android.pay.third.PayThirdUtil

/**
 * Baidu wallet pay. The app has no Baidu wallet SDK, so no wallet takes the order: the callback
 * gets a failed "pay_result" (the only state its callers read).
 */
class BaiduTask : IPayThirdTask {

    override fun isSupportPay(resource: String?, application: Context?): Boolean {
        return PackageUtils.getBaiduWalletInstalled()
    }

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        callback(PayThirdUtil.buildThirdPayResult(PayThirdConstants.PayState.PAY_RESULT,
                PayThirdConstants.OPERATION_CODE_PAY_FAIL, -1, "wallet not reached"))
    }
}
