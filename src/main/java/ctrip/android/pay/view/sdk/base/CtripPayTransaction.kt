/*
 * Base for a payment transaction; subclasses supply the cache bean and the order submit model.
 * Construction stores the callback and creates a PayTransationWorker bound to this object, which
 * gets the same callback. startPayActivity registers this object in PayDataStore under a
 * time-stamped tag and writes that tag into the intent extras. The started activity can then look
 * the transaction up by the TRANSACTION_TAG_KEY extra.
 */
package ctrip.android.pay.view.sdk.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.pay.business.initpay.ICtripPayTransaction
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.business.pay.bus.initpay.ICtripPayCallBack

abstract class CtripPayTransaction(mOnPayCallback: ICtripPayCallBack?) : ICtripPayTransaction {
    protected var mOnPayCallback: ICtripPayCallBack? = null
    var payWorker: PayTransationWorker? = null

    var isNotFinishPayPage: Boolean = false

    init {
        this.mOnPayCallback = mOnPayCallback
        payWorker = PayTransationWorker(this)
        payWorker?.setOnPayCallback(this.mOnPayCallback)
    }

    open abstract fun getCacheBean(): CacheBean?

    open abstract fun getOrderSubmitModel(): OrderSubmitPaymentModel?

    protected fun startPayActivity(intent: Intent, activity: Activity) {
        var extras: Bundle? = intent.extras
        if (extras == null) {
            extras = Bundle()
        }
        // The tag is the key name followed by the current milliseconds; at 12345 ms it is
        // "ctripPayTransaction12345".
        val tag = TRANSACTION_TAG_KEY + System.currentTimeMillis()
        extras!!.putString(TRANSACTION_TAG_KEY, tag)
        // The transaction is registered before the launch, so the entry already exists when the
        // new activity reads its extras.
        PayDataStore.putValue(tag, this)
        intent.putExtras(extras)
        try {
            activity.startActivity(intent)
            // Passing 0 for both arguments turns off the enter and exit transition animations.
            activity.overridePendingTransition(0, 0)
        } catch (exception: ActivityNotFoundException) {
            PayLogUtil.logExceptionWithDevTrace(exception, "o_pay_transaction_activity_not_found")
        }
    }

    companion object {

        const val TRANSACTION_TAG_KEY = "ctripPayTransaction"
    }
}
