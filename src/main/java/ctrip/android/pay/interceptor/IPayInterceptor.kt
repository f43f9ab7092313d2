/*
 * Declares the interceptor contract. intercept takes a Data context whose nullable properties
 * expose the activity, payment cache, view holders, worker, submit presenter and card interceptor,
 * and whose callbacks let an interceptor resume the flow, refresh the page or scroll it to the
 * top.
 */
package ctrip.android.pay.interceptor

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.sdk.ordinarypay.IOrdinaryPayViewHolders

interface IPayInterceptor {
    /**
     * The digital currency implementation returns true only when it handles the pay type itself.
     */
    fun intercept(data: Data?): Boolean

    interface Data {
        fun proceed()
        fun refreshPage()
        fun scrollToTop()
        // Properties, as the Kotlin callers read them (data?.paymentCacheBean); Java still calls
        // getPaymentCacheBean() and so on.
        val fragmentActivity: FragmentActivity?
        val paymentCacheBean: PaymentCacheBean?
        val ordinaryPayViewHolders: IOrdinaryPayViewHolders?
        val payTransationWorker: PayTransationWorker?
        val paySubmitPresenter: IPaySubmitPresenter?
        val ordinaryPayCardInterceptor: IPayCardInterceptor?
    }
}
