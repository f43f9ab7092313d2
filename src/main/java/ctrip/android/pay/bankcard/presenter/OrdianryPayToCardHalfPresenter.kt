/*
 * Builds the half-screen presenter and the submit presenter for paying with a bank card on the
 * ordinary payment path, on top of AbstractPayToCardHalfPresenter. The card-half presenter is
 * created only when a credit card is selected, and the submit presenter is created on each request
 * and is linked to it through the card-view update callback. Data stored through
 * setOrdinaryPayViewHolders is handed to each submit presenter when that presenter is built, so it
 * has to be set before the request.
 */
package ctrip.android.pay.bankcard.presenter

import android.content.Context

import androidx.fragment.app.Fragment

import ctrip.android.pay.bankcard.callback.IBindCardCallback
import ctrip.android.pay.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.presenter.AbstractPayToCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPayCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.CardSubmitPayPresenter

class OrdianryPayToCardHalfPresenter(
        context: Context?,
        private val fragment: Fragment?,
        private val mPaymentCacheBean: PaymentCacheBean?,
        private val smsCodeCallback: ISmsCodeCallback?,
        private val ordinayPaySmsCodeCallback: IOrdinayPaySmsCodeCallback?,
        private val bindCardCallback: IBindCardCallback?,
        private var discount: PDiscountInformationModel? = null
) : AbstractPayToCardHalfPresenter(context!!, mPaymentCacheBean) {
    /**
     * Read only when a submit presenter is built, so a later change does not reach a submit
     * presenter that already exists.
     */
    private var mOrdinaryPayData: IPayInterceptor.Data? = null

    override fun getIPayCardHalfPresenter(): IPayCardHalfPresenter? {
        // Without a selected credit card nothing is rebuilt, and whatever presenter the field
        // already holds (possibly null) is returned.
        mPaymentCacheBean?.cardViewPageModel?.selectCreditCard?.let {
            // attached must be non-null here or this throws.
            mPayCardHalfPresenter = OrdinaryPayCardHalfPresenter(attached!!, fragment, mPaymentCacheBean, smsCodeCallback, ordinayPaySmsCodeCallback, bindCardCallback, discount)
            getAbstractPayCardInitPresenter()?.setSelectCreditCard(it)
        }
        return mPayCardHalfPresenter
    }

    override fun getIPaySubmitPresenter(isHasInputItems: Boolean): IPaySubmitPresenter? {
        // The update callback is passed only if the half presenter is an
        // OrdinaryPayCardHalfPresenter; otherwise the submit presenter gets null.
        mPaySubmitPresenter = CardSubmitPayPresenter(fragment, mPaymentCacheBean, getICardSmsVerifyPresenter(), getAbstractPayCardInitPresenter()?.getVerifyCardInfoCallbcak(),
                (mPayCardHalfPresenter as? OrdinaryPayCardHalfPresenter)?.updateCardViewCallback(), discount)
        (mPaySubmitPresenter as CardSubmitPayPresenter).setDatas(isHasInputItems, mOrdinaryPayData)
        return mPaySubmitPresenter as CardSubmitPayPresenter
    }

    /**
     * 获取当前支付验证presenter
     */
    fun getCurrentPaySubmitPresenter(): IPaySubmitPresenter? {
        return mPaySubmitPresenter
    }

    /**
     * 获取当前半屏展示presenter
     */
    fun getCurrentPayCardHalfPresenter(): IPayCardHalfPresenter? {
        return mPayCardHalfPresenter
    }

    /**
     * set the data handed to the submit presenter
     */
    fun setOrdinaryPayViewHolders(data: IPayInterceptor.Data?) {
        mOrdinaryPayData = data
    }
}
