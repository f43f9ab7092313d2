/*
 * Decides, just before a card payment, whether an exchange-rate query or a foreign-card fee dialog
 * must come first, and otherwise goes straight on to the pay callback. handleExchangeRate works
 * out the amount still due after any direct discount and used points. It derives a foreign-card
 * fee from the card's service fee rate and branches on whether the selected card is overseas with
 * currencySelect 0. The presenter is built once and reused; its callbacks re-show the half home
 * fragment and then run the pay callback. setPayCallback and setCalcPointCallback must be called
 * before handleExchangeRate to take effect.
 */
package ctrip.android.payv2.business

import androidx.fragment.app.Fragment
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.payv2.bankcard.presenter.CardExchangeRatePresenter
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.handle.PriceType

class SecondaryPaymentExchangeRateHandler {
    private var mCardItemModel: BankCardItemModel? = null
    private var mCacheBean: PaymentCacheBean? = null
    private var mPayCallback: CtripDialogHandleEvent? = null
    private var mCalcPointCallback: CtripDialogHandleEvent? = null
    private var mFragment: Fragment? = null
    private var mCardExchangeRatePresenter: CardExchangeRatePresenter? = null
    private var mUpdateCardViewCallBack: IUpdateCardViewCallback? = null
    private var mDiscount: PDiscountInformationModel? = null

    /**
     * The discount defaults to null, so without it no direct discount is subtracted.
     */
    constructor(cardModel: BankCardItemModel?, cacheBean: PaymentCacheBean?, f: Fragment?, updateCardViewCallBack: IUpdateCardViewCallback?, discount: PDiscountInformationModel? = null) {
        mCardItemModel = cardModel
        mCacheBean = cacheBean
        mFragment = f
        mUpdateCardViewCallBack = updateCardViewCallBack
        mDiscount = discount
    }

    /**
     * Requires the cache bean, its gift-card page model, stillNeedToPay and usedPointAmount to be
     * non-null; the !! operators throw otherwise.
     */
    fun handleExchangeRate() {
        val payAmount: Long
        val pointAmount: Long
        //判断是否是直减支付
        if (mDiscount != null && mDiscount?.discountType == 1) {
            // Direct discount applies only when discountType equals 1. Example: still need 10000,
            // discount 1000, points 500 → price 8500.
            payAmount = mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue!! - mDiscount?.discountAmount!!
            pointAmount = mCacheBean?.usedPointAmount!!
        } else {
            payAmount = mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue!!
            pointAmount = mCacheBean?.usedPointAmount!!
        }
        val price = payAmount - pointAmount
        //使用卡手续费兼容逻辑
        val feeForeignCardPrice = CardUtil.calculateForeignCardFree(
                !mCardItemModel?.bankCardInfo?.serviceFeeRate.isNullOrBlank(),
                PriceType(price),
                mCardItemModel?.bankCardInfo?.serviceFeeRate
        )
        // Created lazily on the first call; its pay callback re-shows the half home fragment
        // before paying, and its cancel callback only re-shows it.
        if (mCardExchangeRatePresenter == null) {
            mCardExchangeRatePresenter = CardExchangeRatePresenter(mFragment, mCacheBean, payCallback(true), cancelCallback(), mUpdateCardViewCallBack)
        }
        // The overseas path needs both the selected credit card marked overseas and currencySelect
        // equal to 0.
        val isOverSeaCard = mCacheBean?.cardViewPageModel?.selectCreditCard?.isOverSea == true
                && mCacheBean?.paymentRateInfoModel?.currencySelect == 0
        if (isOverSeaCard) {
            // When the merchantSupport bit with value 2 is set and the card's attachAttributes
            // contains "3", the point-calculation callback runs first and then rate info is
            // queried with the fee and price.
            if (mCacheBean!!.merchantSupport and 2 == 2
                    && mCacheBean!!.cardViewPageModel.selectCreditCard.bankCardInfo.attachAttributes.contains("3")
            ) {
                if (mCalcPointCallback != null) {
                    mCalcPointCallback!!.callBack()
                }
                if (mCardExchangeRatePresenter == null) return
                mCardExchangeRatePresenter!!.sendQueryRateInfo(feeForeignCardPrice, price)
            } else if (feeForeignCardPrice > 0) {
                // The half home fragment is hidden while the dialog shows; cancelling re-shows it
                // through cancelCallback.
                mFragment?.fragmentManager.hideHalfHomeFragment()
                if (mCardExchangeRatePresenter == null) return
                val customViewForeignCardFeeNotice = mCardExchangeRatePresenter!!.TAG_CUSTOM_VIEW_FOREIGN_CARD_FEE_NOTICE!!
                mCardExchangeRatePresenter!!.showPayCurrencySelectDialog(
                        feeForeignCardPrice,
                        false,
                        customViewForeignCardFeeNotice,
                        price
                )
            } else {
                // No fee applies, so payment continues at once and the fragment, still visible, is
                // not re-shown.
                payCallback(false).callBack()
            }
        } else {
            payCallback(false).callBack()
        }
    }

    fun setPayCallback(callback: CtripDialogHandleEvent?) {
        mPayCallback = callback
    }

    fun setCalcPointCallback(callback: CtripDialogHandleEvent?) {
        mCalcPointCallback = callback
    }

    private fun cancelCallback(): CtripDialogHandleEvent {
        return CtripDialogHandleEvent { mFragment?.fragmentManager.showHalfHomeFragment() }
    }

    /**
     * callShowFunc is true only for the presenter's callback, whose paths may have hidden the
     * fragment; direct paths pass false.
     */
    private fun payCallback(callShowFunc: Boolean = false): CtripDialogHandleEvent {
        return CtripDialogHandleEvent {
            if (callShowFunc) {
                mFragment?.fragmentManager.showHalfHomeFragment()
            }
            // With no pay callback set, only the fragment re-show happens.
            if (mPayCallback != null) {
                mPayCallback!!.callBack()
            }
        }
    }
}
