/*
 * Sends a second used-card request for the card selected in the payment cache and folds the result
 * back into the pay data. On success, it flags the wallet-bound card as routed and recomputes
 * discount keys from the cache's available discounts. It then builds a new pay type for the card,
 * adds it to the ordinary pay data and, if the selected pay type contains 2, reselects the card so
 * the page refreshes. A failed request is logged and forwarded. Every step reads and writes the
 * single cache bean taken from the interceptor data at construction.
 */
package ctrip.android.pay.bankcard.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.DefaultDiscountPresenter2
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.util.LogUtil

import java.util.ArrayList

class WalletBindCardPayFaildPresenter(
    private val ordinaryPayData: IPayInterceptor.Data?) {
    /**
     * Copied once from the interceptor data, so later changes to that data's cache reference are
     * not seen here; null makes most steps below no-ops.
     */
    private val cacheBean: PaymentCacheBean?

    init {
        cacheBean = ordinaryPayData?.paymentCacheBean
    }

    /**
     * errorCode is used only by refreshPage after a successful request. The optional callback
     * hears of success only when the page is refreshed, and hears of every failure.
     */
    fun handle(errorCode: Int, callback: PayHttpCallback<UsedCardSecondResponseType?>? = null) {
        PayUsedCardSecondHTTP.sendUsedCardSecondRequestByCardInfoId(
            cacheBean,
            object : PayHttpCallback<UsedCardSecondResponseType> {
                public override fun onSucceed(response: UsedCardSecondResponseType?) {
                    PayLogUtil.logDevTrace("o_pay_secondRequest_succeed", PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                    LogUtil.d("pay", "WalletBindCardPayFaildPresenter--onSucceed")
                    // Null when no card is selected or the card has no wallet-bound model; the
                    // flag is then left unset.
                    val selectPayType = cacheBean?.cardViewPageModel?.selectCreditCard?.walletBindCardModel
                    if (selectPayType != null) {
                        selectPayType.isSecondRouteSuccess = true
                    }
                    val mCacheBean = cacheBean
                    // The discount key update runs only when the cache lists at least one
                    // available discount.
                    if (!CommonUtil.isListEmpty(mCacheBean?.availableDiscount)) {
                        val mAvailableDiscount: MutableList<PDiscountInformationModel?> =
                            ArrayList<PDiscountInformationModel?>()
                        if (mCacheBean != null && mCacheBean.availableDiscount != null) {
                            for (discountInfo in mCacheBean.availableDiscount) {
                                val model = PayDiscountTransUtils.discountTrans(
                                    discountInfo
                                )
                                // Discounts that convert to null are dropped, so the key update
                                // sees only converted entries. For example, three discounts with
                                // one failed conversion yield two.
                                if (model == null) continue
                                mAvailableDiscount.add(model)
                            }
                        }
                        // A fresh list copy is passed, not the local list itself.
                        PaymentUtil.updateSupportDiscountKeys(ArrayList(mAvailableDiscount), cacheBean?.cardViewPageModel?.selectCreditCard)
                    }
                    val newCreditCard = getPayTypeModel(
                        cacheBean?.cardViewPageModel?.selectCreditCard
                    )
                    // The card is added even when the pay type check below later skips the
                    // refresh.
                    OrdinaryPayUtil.addNewCard(ordinaryPayData, newCreditCard)
                    // Only refresh and notify the caller when a bank card pay type is selected
                    if (PaymentType.containPayType(
                            cacheBean?.selectPayInfo?.selectPayType ?: 0,
                            2
                        )
                    ) {
                        refreshPage(errorCode)
                    } else {
                        // Returning here means the caller's onSucceed is not invoked for this
                        // response.
                        return
                    }
                    callback?.onSucceed(response)
                }

                public override fun onFailed(error: CTHTTPError<out CTHTTPRequest<out Any?>?>?) {
                    // Falls back to 0 when any link in the chain to the order id is null, so the
                    // trace call always gets a number.
                    val orderId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L
                    PayLogUtil.logDevTrace(
                        "o_pay_secondRequest_failed",
                        orderId, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                        ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId,
                        ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                        "error=" + (error?.statusCode ?: 0)
                    )

                    LogUtil.d("pay", "WalletBindCardPayFaildPresenter--onFailed==error="+ (error?.statusCode ?: 0))
                    // Forwarded unchanged; nothing in the cache is altered on failure.
                    callback?.onFailed(error)
                }
            })
    }

    /**
     * A null card gives a bare PayTypeModel(1) with no pay info, bank fields or discounts.
     */
    private fun getPayTypeModel(creditCardViewItemModel: BankCardItemModel?): PayTypeModel {
        val newCreditCard = PayTypeModel(1)
        if (creditCardViewItemModel == null) {
            return newCreditCard
        }
        val brandIDType = creditCardViewItemModel.bankCardInfo.brandId
        newCreditCard.payInfoModel = PayInfoModel(
            2,
            creditCardViewItemModel,
            brandIDType
        )
        newCreditCard.bankCode = creditCardViewItemModel.bankCardInfo.bankCode
        newCreditCard.title = creditCardViewItemModel.bankCardInfo.name
        // The `!!` throws if the cache bean is null while a card is present.
        val discountPresenter = DefaultDiscountPresenter2(
            cacheBean!!, newCreditCard
        )
        newCreditCard.discountInformationModel = discountPresenter.getDefaultPayTypeDiscount()
        newCreditCard.discountInfoList = discountPresenter.getPayTypeDiscountList()
        // Stores the card's default discount in the cache so later discount reads use this card's
        // choice.
        cacheBean?.discountCacheModel?.currentDiscountModel = newCreditCard.discountInformationModel
        return newCreditCard
    }

    private fun refreshPage(errorCode: Int) {
        // The discount-unavailable event is raised before reselecting, so it precedes the
        // reselection the listener triggers.
        if (PayCardUtil.discountUnavailable(errorCode)) {
            UpdateSelectPayDataObservable.setEvent("DISCOUNT_UNAVAILABLE")
        }
        // A new listener is built per refresh from the same interceptor data and reselects the
        // card already in the cache.
        val listener = PayOnBankSelectedListener(ordinaryPayData)
        listener.selectCreditCard(
            cacheBean,
            cacheBean?.cardViewPageModel?.selectCreditCard, 1)
    }
}
