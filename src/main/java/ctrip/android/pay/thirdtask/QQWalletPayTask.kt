/*
 * Adapts QQPayWorker to the third-pay task interface: support is whatever the worker reports, and
 * a start hands the sign to the worker.
 */
package ctrip.android.pay.thirdtask

import android.content.Context
import ctrip.android.pay.third.IPayThirdTask
import ctrip.android.pay.third.PayThirdConstants
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.utils.QQPayWorker

/**
 * QQ wallet pay, over QQPayWorker; when the wallet can't take the order the callback gets
 * "skip_third_failed".
 */
class QQWalletPayTask : IPayThirdTask {

    override fun isSupportPay(resource: String?, application: Context?): Boolean {
        return QQPayWorker.isSupportQQWallet()
    }

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        // A null sign is sent as an empty string; the callback runs only when the worker reports
        // that it could not start.
        if (!QQPayWorker.goQQPay(sign ?: "")) {
            callback(PayThirdUtil.buildThirdPayResult(PayThirdConstants.PayState.SKIP_THIRD_FAILED,
                    PayThirdConstants.OPERATION_CODE_PAY_FAIL, -1, ""))
        }
    }
}
