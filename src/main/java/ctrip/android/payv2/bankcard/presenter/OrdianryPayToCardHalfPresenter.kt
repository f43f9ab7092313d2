/*
 * Supplies the abstract half-screen card presenter with the ordinary quick-pay versions of its
 * card and submit presenters. getIPayCardHalfPresenter builds an OrdinaryPayCardHalfPresenter when
 * the cache bean has a selected credit card. getIPaySubmitPresenter builds a
 * CardSubmitPayPresenter wired to the SMS verify presenter, the verify-card callback, the card
 * presenter's update callback and the discount. Data passed to setOrdinaryPayViewHolders is stored
 * and handed to each submit presenter created afterwards, so it must be set before
 * getIPaySubmitPresenter runs.
 */
package ctrip.android.payv2.bankcard.presenter

import android.content.Context

import androidx.fragment.app.Fragment

import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.presenter.AbstractPayToCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPayCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.payv2.bankcard.callback.IBindCardCallback
import ctrip.android.payv2.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.submit.CardSubmitPayPresenter
import ctrip.android.payv2.view.viewmodel.BankCardItemModel

/**
 * 普通快捷支付银行卡 渲染类
 *
 */
class OrdianryPayToCardHalfPresenter(
    context: Context?,
    private val fragment: Fragment?,
    private val mPaymentCacheBean: PaymentCacheBean?,
    private val smsCodeCallback: ISmsCodeCallback?,
    private val ordinayPaySmsCodeCallback: IOrdinayPaySmsCodeCallback?,
    private val bindCardCallback: IBindCardCallback?,
    private var discount: PDiscountInformationModel? = null
) : AbstractPayToCardHalfPresenter(context, mPaymentCacheBean) {

    /**
     * Held until the next submit presenter is built; null until setOrdinaryPayViewHolders is
     * called.
     */
    private var mOrdinaryPayData: IPayInterceptor.Data? = null

    /**
     * get IPayCardHalfPresenter 需要进行复写
     */
    override fun getIPayCardHalfPresenter(): IPayCardHalfPresenter? {
        // Without a card view model or a selected card, nothing is rebuilt, and the earlier
        // mPayCardHalfPresenter (possibly null) is returned.
        val cardViewPageModel = mPaymentCacheBean?.cardViewPageModel
        if (cardViewPageModel != null) {
            val selectCreditCard: BankCardItemModel? = cardViewPageModel.selectCreditCard
            if (selectCreditCard != null) {
                // A new instance replaces the previous one on every call that has a selected card.
                mPayCardHalfPresenter = OrdinaryPayCardHalfPresenter(attached, fragment,
                        mPaymentCacheBean, smsCodeCallback, ordinayPaySmsCodeCallback, bindCardCallback, discount)
                abstractPayCardInitPresenter?.setSelectCreditCard(selectCreditCard)
            }
        }
        return mPayCardHalfPresenter
    }

    /**
     * get IPaySubmitPresenter 需要进行复写
     */
    override fun getIPaySubmitPresenter(isHasInputItems: Boolean): IPaySubmitPresenter? {
        // A new submit presenter is built on each call. If the card presenter is not an
        // OrdinaryPayCardHalfPresenter, the update callback argument is null.
        mPaySubmitPresenter = CardSubmitPayPresenter(fragment,
                mPaymentCacheBean, iCardSmsVerifyPresenter, abstractPayCardInitPresenter?.verifyCardInfoCallbcak,
            (mPayCardHalfPresenter as? OrdinaryPayCardHalfPresenter)?.updateCardViewCallback(), discount)
        (mPaySubmitPresenter as CardSubmitPayPresenter).setDatas(isHasInputItems, mOrdinaryPayData)
        return mPaySubmitPresenter as CardSubmitPayPresenter
    }

    /**
     * Both getters return the latest instances without building new ones.
     */
    fun getCurrentPaySubmitPresenter(): IPaySubmitPresenter? {
        return mPaySubmitPresenter
    }

    fun getCurrentPayCardHalfPresenter(): IPayCardHalfPresenter? {
        return mPayCardHalfPresenter
    }

    fun setOrdinaryPayViewHolders(data: IPayInterceptor.Data) {
        mOrdinaryPayData = data
    }
}
