package ctrip.android.pay.thirdtask

import android.app.Activity
import android.content.Context
import ctrip.android.pay.third.IPayThirdTask
import ctrip.android.pay.view.interpolator.unionpay.UnionPayWorker

/**
 * The phone makers' pays (Huawei, Mi, Samsung Pay) over UnionPay's SE pay (UnionPayWorker); the
 * callback gets the SDK's start code as text ("0" when the pay was opened).
 */
class PhonePayTask : IPayThirdTask {
    private val worker = UnionPayWorker.iUnionPayWorker

    override fun isSupportPay(resource: String?, application: Context?): Boolean {
        return when (resource) {
            "HuaweiPay" -> worker.isSupportHuaweiPay()
            "MiPay" -> worker.isSupportMiPay()
            "SamsungPay" -> worker.isSupportSamsungPay()
            else -> false
        }
    }

    override fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit) {
        val activity = context as? Activity
        callback((if (activity == null) -1 else worker.startPay(false, activity, sign ?: "")).toString())
    }
}
