package ctrip.android.pay.thirdtask

import android.content.Context
import ctrip.android.pay.third.IPayThirdTask

/**
 * Douyin pay (PayThidType.DY_PAY). The app has no Douyin pay SDK, so the pay is not supported and
 * a start answers "" (the jump to the app failed).
 */
class DyPayTask : IPayThirdTask {

    override fun isSupportPay(resource: String?, application: Context?): Boolean = false

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        callback("")
    }
}
