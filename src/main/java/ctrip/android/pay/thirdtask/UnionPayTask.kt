/*
 * Adapts the shared UnionPayWorker to the third-pay task, init and UnionPay interfaces: init
 * prepares SE pay info, support checks QuickPass, a start opens the wallet, and destroy or cancel
 * ends the init session.
 */
package ctrip.android.pay.thirdtask

import android.app.Activity
import android.content.Context
import ctrip.android.pay.third.IPayThirdInit
import ctrip.android.pay.third.IPayThirdTask
import ctrip.android.pay.third.IPayUnionThird
import ctrip.android.pay.view.interpolator.unionpay.UnionPayWorker

/**
 * UnionPay Quick Pass (PayThidType.UNION_PAY), over UnionPayWorker; the callback gets the SDK's
 * start code as text ("0" when the wallet was opened).
 */
class UnionPayTask : IPayThirdTask, IPayThirdInit, IPayUnionThird {
    private val worker = UnionPayWorker.iUnionPayWorker

    override fun init(application: Context?) {
        // A null context skips the init silently.
        application?.let { worker.initSEPayInfo(it) }
    }

    override fun isSupportPay(resource: String?, application: Context?): Boolean {
        return application != null && worker.isSupportQuickPass(application)
    }

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        val activity = context as? Activity
        // The callback always runs, with -1 when the context is not an Activity and otherwise the
        // worker's code; the first argument is true here and false in PhonePayTask.
        callback((if (activity == null) -1 else worker.startPay(true, activity, sign ?: "")).toString())
    }

    override fun onDestroy() {
        worker.cancelInitInfoSession()
    }

    override fun cancelInitInfoSession() {
        worker.cancelInitInfoSession()
    }

    override fun getSupportPayWayName(): String? {
        // The first supported phone pay wins, checked in the order Huawei, Mi, Samsung; the result
        // is "" when none is supported.
        return when {
            worker.isSupportHuaweiPay() -> "Huawei Pay"
            worker.isSupportMiPay() -> "Mi Pay"
            worker.isSupportSamsungPay() -> "Samsung Pay"
            else -> ""
        }
    }
}
