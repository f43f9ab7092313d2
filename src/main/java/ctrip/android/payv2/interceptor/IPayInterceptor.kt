/*
 * Defines the contract for pay interceptors. intercept receives a Data bundle with the payment
 * cache, presenters, view holders and host activity, and returns a Boolean.
 */
package ctrip.android.payv2.interceptor

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.sdk.base.PayTransationWorker
import ctrip.android.payv2.view.sdk.ordinarypay.IOrdinaryPayViewHolders

/**
 *  支付拦截器
 */
interface IPayInterceptor {

    fun intercept(data: Data?): Boolean

    interface Data {
        val paymentCacheBean: PaymentCacheBean?
        val payTransationWorker: PayTransationWorker?
        val ordinaryPayCardInterceptor: OrdinaryPayCardInterceptor?
        val paySubmitPresenter: IPaySubmitPresenter?
        val ordinaryPayViewHolders: IOrdinaryPayViewHolders?
        val fragmentActivity: FragmentActivity?

        fun refreshPage()

        fun scrollToTop()

        /**
         * DigitalCurrencyPayInterceptor returns true and calls this later, from the callback of
         * the fragment it opens.
         */
        fun proceed()
    }

}
