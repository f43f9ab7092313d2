/*
 * Runs the checks behind the pay button and then submits the payment. invoke() first rejects an
 * empty or uncovered pay-type selection and a blocked resubmit. It then asks each interceptor in
 * list order, and the first one that returns true stops the chain. If no interceptor stops it,
 * proceed() hands off to PaySubmitPresenter. The class also serves as the IPayInterceptor.Data
 * each interceptor receives, giving access to the cache bean, the live activity, the page
 * callbacks and proceed(), so an interceptor can stop the chain now and resume the submit later,
 * for example from a dialog button.
 */
package ctrip.android.pay.interceptor

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.PaySubmitPresenter
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.sdk.ordinarypay.IOrdinaryPayViewHolders
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.android.pay.view.viewholder.FullPayViewHolder
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.LogUtil

/**
 * 点击支付按钮，不同支付方式的拦截器链
 * * 拦截器1 OrdinaryPayCardInterceptor
 * * 拦截器2 *Interceptor
 * * ...
 * * 拦截器末尾 PaySubmitPresenter
 * * OrdinaryPayCardInterceptor 卡列表拦截器
 * @property cacheBean
 * @property refreshCallback 刷新回调
 * @property scrollCallback 滚动回调
 * @property payViewHolders IOrdinaryPayViewHolders
 */
class PayInvocation(private val cacheBean: PaymentCacheBean?, activity: FragmentActivity?,
                    private val refreshCallback: CtripDialogHandleEvent?,
                    private val scrollCallback: CtripDialogHandleEvent?,
                    private val payViewHolders: IOrdinaryPayViewHolders?)
    : PayCommonPresenter<FragmentActivity?>(activity), IPayInterceptor.Data {

    /**
     * The list order is the order the interceptors run in. onDestroy sets this to null.
     */
    private var interceptors: MutableList<IPayInterceptor>? = mutableListOf()
    /**
     * Built in init and rebuilt on demand by proceed() and paySubmitPresenter, because onDestroy
     * clears it.
     */
    private var mPaySubmit: IPaySubmitPresenter? = null
    /**
     * Cached on first successful lookup from the activity's transaction.
     */
    private var mPayWorker: PayTransationWorker? = null
    /**
     * Held in a field as well as in the list, so ordinaryPayCardInterceptor returns the same
     * instance that runs in the chain.
     */
    private var mOrdinaryPayCardInterceptor: OrdinaryPayCardInterceptor? = OrdinaryPayCardInterceptor()

    /**
     * The card-list interceptor must be added first and WechatHelpPayInterceptor last, since the
     * first interceptor to return true ends the run.
     */
    init {
        interceptors?.add(mOrdinaryPayCardInterceptor!!)
        interceptors?.add(WechatAndAliPayInterceptor())
        interceptors?.add(DigitalCurrencyPayInterceptor())
        interceptors?.add(NewCardInterceptor())
        interceptors?.add(TakeSpendInterceptor())
        interceptors?.add(WalletReminderInterceptor())
        interceptors?.add(PayShowDialogInterceptor())
        interceptors?.add(WechatHelpPayInterceptor())
        mPaySubmit = PaySubmitPresenter(this)
    }

    fun invoke() {
        val cacheBean = this.cacheBean ?: return
        // A selectPayType of 0 means nothing is chosen. Otherwise a selection with no type left
        // besides the 2097152 and 1 flags (see isOtherPayType) is accepted only when the gift-card
        // and trip-point model reports full payment. For example, 1 alone yields false from
        // isOtherPayType, so it passes only when isFullPay is true.
        if (cacheBean.selectPayInfo?.selectPayType == 0 ||
                (!isOtherPayType() &&
                !FullPayViewHolder(GiftCardUtil.getGiftCardModel(cacheBean), null, null, cacheBean = cacheBean)
                        .isFullPay(cacheBean.payTripPointInfo.tripPointOpen))) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_select_paytype_tip))
            return
        }
        // A blocked third-party resubmit ends here without the select-type toast.
        if (PayReSubmitUtil.isInterceptThirdReSubmit(cacheBean, OrdinaryPayUtil.getOrdinaryPayFragment(attached))) {
            return
        }
        for (interceptor in interceptors!!) {
            // An interceptor that returns true either shows its own message or calls proceed()
            // itself later.
            if (interceptor.intercept(this)) {
                return
            }
        }
        // Reached only when every interceptor returned false.
        proceed()
    }


    /**
     * Removes each flag that containPayType reports and checks whether anything remains. For
     * example, 2097152 + 1 + 4 gives 4, which is positive and returns true, while 2097153 gives 0,
     * which returns false.
     */
    private fun isOtherPayType(): Boolean {
        // Called only from invoke(), after cacheBean has been checked for null.
        var payType: Int = cacheBean!!.selectPayInfo!!.selectPayType
        if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 2097152)) {
            payType -= 2097152
        }
        if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 1)) {
            payType -= 1
        }
        return payType > 0
    }

    /**
     * Does nothing once onDestroy has cleared mPaySubmit.
     */
    fun doPaySucces() {
        (mPaySubmit as? PaySubmitPresenter)?.doSuccessTask()
    }

    override val paymentCacheBean: PaymentCacheBean? get() {
        return cacheBean
    }


    override val fragmentActivity: FragmentActivity? get() {
        // Returns null for a finishing or destroyed activity and logs a trace, so callers do not
        // open dialogs on a dead window.
        if (isAttached && attached?.isFinishing == false && attached?.isDestroyed == false) {
            return attached
        }
        PayLogUtil.payLogDevTrace("o_pay_fragmentActivity_destroy", "isFinishing:${attached?.isFinishing},isDestroyed:${attached?.isDestroyed}")
        LogUtil.d("pay", "PayInvocation--getFragmentActivity--null")
        return null
    }

    override val payTransationWorker: PayTransationWorker? get() {
        // Stays null when the activity is not a CtripPayBaseActivity or has no transaction yet,
        // and the lookup is retried on the next call.
        if (mPayWorker == null && attached != null && attached is CtripPayBaseActivity) {
            val transaction = (attached as CtripPayBaseActivity).ctripPayTransaction
            if (transaction != null) {
                mPayWorker = transaction.payWorker
            }
        }
        return mPayWorker
    }

    override val ordinaryPayViewHolders: IOrdinaryPayViewHolders? get() {
        return payViewHolders
    }

    override fun refreshPage() {
        // Does nothing when no refresh callback was supplied.
        if (this.refreshCallback != null) {
            this.refreshCallback.callBack()
        }
    }

    override fun scrollToTop() {
        if (this.scrollCallback != null) {
            this.scrollCallback.callBack()
        }
    }

    override fun proceed() {
        // Rebuilds the presenter if onDestroy has cleared it.
        if (mPaySubmit == null) {
            mPaySubmit = PaySubmitPresenter(this)
        }
        mPaySubmit!!.submit()
    }

    override val paySubmitPresenter: IPaySubmitPresenter get() {
        if (mPaySubmit == null) {
            mPaySubmit = PaySubmitPresenter(this)
        }
        return this.mPaySubmit!!
    }

    override val ordinaryPayCardInterceptor: OrdinaryPayCardInterceptor? get() {
        return mOrdinaryPayCardInterceptor
    }

    /**
     * After this, proceed() and paySubmitPresenter still work by rebuilding the presenter,
     * but invoke() cannot run the chain.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clears the list before dropping it, so the interceptors are no longer held here.
        interceptors?.clear()
        interceptors = null
        mPaySubmit = null
        mOrdinaryPayCardInterceptor = null
    }
}
