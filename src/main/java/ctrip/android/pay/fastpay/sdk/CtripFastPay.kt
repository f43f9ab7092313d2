/*
 * Provides the fast-pay entry point: the factory builds a transaction from an entry model and
 * returns it wrapped as an ICtripPay.
 */
package ctrip.android.pay.fastpay.sdk

import ctrip.android.pay.business.initpay.CtripPayImpl
import ctrip.android.pay.business.initpay.FastPayEntryModel
import ctrip.android.pay.business.initpay.ICtripPay
import ctrip.android.pay.business.initpay.ICtripPayTransaction
import ctrip.android.pay.foundation.exception.CtripPayException

/**
 * 对外提供的快速支付入口类
 */
class CtripFastPay(mCtripPayTransaction: ICtripPayTransaction) :
    CtripPayImpl(mCtripPayTransaction) {

    companion object {
        /**
         * The entry model is parsed in the transaction constructor, so a CtripPayException from
         * parsing is thrown here, before any pay object is returned.
         */
        @Throws(CtripPayException::class)
        fun initFastPay(fastPayEntryModel: FastPayEntryModel): ICtripPay {
            return CtripFastPay(CtripFastPayTransaction(fastPayEntryModel))
        }
    }
}
