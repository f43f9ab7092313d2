/*
 * Drives a front payment submission: invoke returns early without a cache bean, lets each
 * registered interceptor stop the flow, then proceed lazily builds one PayFrontSubmit and submits
 * through it. The same PayFrontSubmit instance backs paySubmitPresenter, so whichever of the two
 * runs first creates it with the callback, activity and submit view held at that moment. The class
 * itself is the IPayInterceptor.Data handed to interceptors and view holders. It also sends a bank
 * SMS code through an SMS view holder and hands that holder to the verify switch once loading
 * succeeds.
 */
package ctrip.android.pay.front.submit

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.front.viewholder.PayFrontSmsViewHolder
import ctrip.android.pay.interceptor.IPayCardInterceptor
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.OrdinaryPayCardInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.sdk.ordinarypay.IOrdinaryPayViewHolders

class PayFrontInvocation(
    val cacheBean: PaymentCacheBean?,
    val activity: FragmentActivity?,
    private val iSubmitView: IFrontSubmitView? = null,
    val iPayBankSmsCode: IPayBankSmsCode? = null,
) : IPayInterceptor.Data {

    private var frontPayViewHolders: IOrdinaryPayViewHolders = PayFrontViewHolders(this)
    private var frontSubmit: PayFrontSubmit? = null
    /**
     * Read only when PayFrontSubmit is created, so submitCallBack must run before the first
     * proceed or paySubmitPresenter access; later changes do not reach an existing submit.
     */
    private var resultCallBack: ((Int?, String?) -> Unit)? = null

    override val paymentCacheBean: PaymentCacheBean? get() {
        return cacheBean
    }

    override val fragmentActivity: FragmentActivity? get() {
        return activity
    }

    override val ordinaryPayViewHolders get() = frontPayViewHolders

    override fun proceed() {
        // Built once and reused on later calls; activity!! throws if activity is null at creation
        // time.
        if (frontSubmit == null) {
            frontSubmit = PayFrontSubmit(
                cacheBean,
                activity!!,
                resultCallBack,
                data = this,
                iSubmitView = iSubmitView
            )
        }
        frontSubmit?.submit()
    }

    fun submitCallBack(resultCallBack: ((Int?, String?) -> Unit)? = null) {
        this.resultCallBack = resultCallBack
    }

    fun go2SelectPayTypePage() {
        iSubmitView?.go2SelectPayTypePage()
    }

    fun go2PayTypeSelectFragment() {
        iSubmitView?.go2SelectPayTypePage()
    }

    /**
     * Shares the lazily created PayFrontSubmit with proceed, so reading this property before
     * submitting fixes the callback that submit receives.
     */
    override val paySubmitPresenter: IPaySubmitPresenter? get() {
        if (frontSubmit == null) {
            frontSubmit = PayFrontSubmit(
                cacheBean,
                activity!!,
                resultCallBack,
                data = this,
                iSubmitView = iSubmitView
            )
        }
        return frontSubmit
    }

    override val ordinaryPayCardInterceptor: IPayCardInterceptor? get() {
        return mOrdinaryPayCardInterceptor
    }

    override fun refreshPage() {
        // do nothing
    }

    override val payTransationWorker: PayTransationWorker? get() {
        return null
    }


    override fun scrollToTop() {
        // do nothing
    }

    private var interceptors: MutableList<IPayInterceptor>? = null

    private var mOrdinaryPayCardInterceptor: IPayCardInterceptor? = OrdinaryPayCardInterceptor()

    /**
     * Runs after the property initializers above it, so mOrdinaryPayCardInterceptor is already
     * set; placed above that declaration, this block would see null and register nothing.
     */
    init {
        interceptors = mutableListOf()
        if (mOrdinaryPayCardInterceptor != null) {
            interceptors?.add(mOrdinaryPayCardInterceptor!!)
        }
    }

    /**
     * Interceptors run in list order and the first one returning true ends the call without
     * submitting; with only the card interceptor registered, submission proceeds unless that
     * interceptor claims the call.
     */
    fun invoke() {
        if (cacheBean == null) {
            return
        }
        interceptors?.forEach {
            if (it.intercept(this)) {
                return
            }
        }
        proceed()
    }

    fun sendBankSmsCode() {
        PayLogUtil.payLogDevTrace("o_pay_front_send_bankSmsCode")
        iPayBankSmsCode?.showBottomLoading()
        // Factory type 2 is expected to yield an SMS view holder; if the cast fails, every later
        // step on the holder is skipped.
        val smsViewHolder = PayFrontFactory.create(
            2,
            fragmentActivity,
            paymentCacheBean,
            this
        ) as? PayFrontSmsViewHolder
        // Marks the holder for sending only, before its view is initialised and the send starts.
        smsViewHolder?.isOnlySendSms = true
        smsViewHolder?.initView()
        // Every load signal hides the bottom loading; on success the listener is removed so later
        // signals do not repeat the keyboard and verify switch, then the holder is passed to
        // changeVerify.
        smsViewHolder?.setCanLoadListener {
            iPayBankSmsCode?.hideBottomLoading()
            if (it == true) {
                smsViewHolder?.setCanLoadListener(null)
                smsViewHolder?.showKeyboard()
                iPayBankSmsCode?.changeVerify(smsViewHolder!!)
            }
        }
        smsViewHolder?.sendBankSmsCode()
    }

}
