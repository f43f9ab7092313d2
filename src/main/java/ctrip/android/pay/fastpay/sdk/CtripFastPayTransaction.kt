/*
 * Parses a fast-pay entry model once, at construction. When operated, it stores the parsed model
 * in PayDataStore under a fixed key and starts FastPayActivity. The pre-check does nothing.
 */
package ctrip.android.pay.fastpay.sdk

import android.app.Activity
import android.content.Intent

import ctrip.android.pay.business.initpay.FastPayEntryModel
import ctrip.android.pay.business.initpay.ICtripPayTransaction
import ctrip.android.pay.fastpay.sdk.parser.FastPayParamParser
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.exception.CtripPayException

class CtripFastPayTransaction @Throws(CtripPayException::class)
constructor(fastPayEntryModel: FastPayEntryModel) : ICtripPayTransaction {

    private var mPaymentBusinessModel : FastPaymentBusinessModel? = null

    init {
        mPaymentBusinessModel = FastPayParamParser.parsePaymentModel(fastPayEntryModel)
    }

    /**
     * 执行业务前检查
     */
    override fun preCheck() {
    }

    /**
     * 执行支付中台对应操作
     * fastPay，内部跳转至FastPayActivity，并传递PaymentBusinessModel
     */
    override fun doOperate(activity: Activity) {
        val intent = Intent(activity, FastPayActivity::class.java)
        // The value is stored before startActivity so that it is already in place when the
        // activity launches. A null parse result is stored as it is.
        PayDataStore.putValue(FAST_PAY_MODEL_KEY, mPaymentBusinessModel)
        activity.startActivity(intent)
    }

    companion object {
        /**
         * Any code that reads the stored model back must use this same key.
         */
        const val FAST_PAY_MODEL_KEY = "FAST_PAY_MODEL_KEY"
    }


}
