/*
 * Runs the pre-payment step for a second payment on a chosen card. It works out the amount still
 * due after any discount and used points, and the foreign card fee on that amount. It then chooses
 * among three paths: query the exchange rate, show a currency-selection dialog, or pay at once.
 * Callers should set the pay and point callbacks before handleExchangeRate. The presenter's
 * callbacks read mPayCallback only when they fire, so a later setPayCallback still takes effect.
 */
package ctrip.android.pay.business

import androidx.fragment.app.Fragment
import ctrip.android.pay.bankcard.presenter.CardExchangeRatePresenter
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.handle.PriceType

/**
 * 二次支付时，处理外卡汇率或者其他业务逻辑
 */

class SecondaryPaymentExchangeRateHandler(
    private var mCardItemModel: BankCardItemModel?,
    private var mCacheBean: PaymentCacheBean?,
    private var mFragment: Fragment?,
    updateCardViewCallBack: IUpdateCardViewCallback?,
    discount: PDiscountInformationModel? = null,
) {

    /**
     * Created on the first handleExchangeRate and reused afterwards; its pay and cancel callbacks
     * both re-show the half home fragment.
     */
    private var mCardExchangeRatePresenter: CardExchangeRatePresenter? = null
    private var mPayCallback: CtripDialogHandleEvent? = null
    private var mUpdateCardViewCallBack: IUpdateCardViewCallback? = null
    private var mDiscount: PDiscountInformationModel? = null
    private var mCalcPointCallback: CtripDialogHandleEvent? = null

    init {
        mUpdateCardViewCallBack = updateCardViewCallBack
        mDiscount = discount
    }

    fun handleExchangeRate() {
        val discountAmount: Long
        // Only discount types 1 and 3 reduce the amount; a null discount or any other type
        // subtracts zero.
        if (mDiscount != null && (mDiscount?.discountType == 1 || mDiscount?.discountType == 3)) {
            discountAmount = DiscountUtils.getDiscountAmount(
                mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue,
                mDiscount
            )
        } else {
            discountAmount = 0
        }

        // Worked example: stillNeedToPay 10000, discount 500 and used points 1000 give a payAmount
        // of 8500. Both cache values must be non-null here.
        val payAmount =
            mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue!! - discountAmount - mCacheBean?.usedPointAmount!!

        // The first argument records whether the card carries a non-blank service fee rate.
        val showForeignCardFee = CardUtil.calculateForeignCardFree(
            mCardItemModel?.bankCardInfo?.serviceFeeRate?.isNotBlank() == true,
            PriceType(payAmount),
            mCardItemModel?.bankCardInfo?.serviceFeeRate
        )
        if (mCardExchangeRatePresenter == null) {
            mCardExchangeRatePresenter = CardExchangeRatePresenter(
                mFragment,
                mCacheBean,
                payCallback(true),
                cancelCallback(),
                mUpdateCardViewCallBack
            )
        }
        // Only an overseas credit card with currencySelect 0 can reach the rate or dialog paths;
        // every other card pays directly.
        if (mCacheBean?.cardViewPageModel?.selectCreditCard?.isOverSea == true
            && mCacheBean!!.paymentRateInfoModel?.currencySelect == 0) {
            // This path runs the point callback and then lets the presenter query the rate. It
            // returns early, so no pay callback fires here.
            if (mCacheBean!!.merchantSupport && mCacheBean!!.cardViewPageModel.selectCreditCard.bankCardInfo.attachAttributes.contains("3")) {
                mCalcPointCallback?.callBack()
                mCardExchangeRatePresenter?.sendQueryRateInfo(showForeignCardFee, payAmount)
                return
            }
            // A positive fee hides the half home fragment before the dialog opens. The dialog's
            // callbacks then restore it, whether the user pays or cancels.
            if (showForeignCardFee > 0) {
                hideHalfHomeFragment(mFragment?.fragmentManager)
                mCardExchangeRatePresenter?.showPayCurrencySelectDialog(
                    showForeignCardFee,
                    false,
                    mCardExchangeRatePresenter!!.TAG_CUSTOM_VIEW_FOREIGN_CARD_FEE_NOTICE!!,
                    payAmount
                )
            } else {
                // The default false is used because the fragment was never hidden on this path.
                payCallback().callBack()
            }
        } else {
            payCallback().callBack()
        }
    }

    fun setPayCallback(callback: CtripDialogHandleEvent?) {
        mPayCallback = callback
    }

    fun setCalcPointCallback(callback: CtripDialogHandleEvent?) {
        mCalcPointCallback = callback
    }

    /**
     * Restores the half home fragment that was hidden before the currency dialog opened.
     */
    private fun cancelCallback(): CtripDialogHandleEvent {
        return CtripDialogHandleEvent {
            showHalfHomeFragment(mFragment?.fragmentManager)
        }
    }

    /**
     * callShowFunc is true only for the callback given to the presenter. If mPayCallback is still
     * null when the callback fires, no payment is triggered.
     */
    private fun payCallback(callShowFunc: Boolean = false): CtripDialogHandleEvent {
        return CtripDialogHandleEvent {
            if (callShowFunc) {
                showHalfHomeFragment(mFragment?.fragmentManager)
            }
            mPayCallback?.callBack()
        }
    }

}
