/*
 * Runs a second card-routing request for a bank card and reports the outcome through
 * SecondRouteResult. The chained setters fill mutable fields, and request() then reads them, so
 * they must be set first. For a used card it sends PayUsedCardSecondHTTP and stores the first
 * returned card on the item model. Otherwise it sends PayQueryCardInfoNoHttp, and the response
 * head code decides between success, failure or a discount dialog. Choices made in the dialog
 * update cacheBean's discount cache before callSuccessBack runs.
 */
package ctrip.android.pay.presenter

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.http.model.QueryCardInfoByCardNoResponseType
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.service.PayQueryCardInfoNoHttp
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.commonview.CommonChoiceView
import ctrip.android.pay.view.utils.filterCoupons
import ctrip.android.pay.view.utils.getFirstSupportDiscount
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardBinData
import ctrip.common.view.dialog.CtripDialogHandleEvent

class SecondRoutePresenter(val fragmentManger: FragmentManager) : IPresenter {

    /**
     * If this is never set, every outcome below happens silently.
     */
    private var callback: SecondRouteResult? = null

    /**
     * onSucceed fires after card or discount state has been updated. onFailed fires on HTTP
     * failure, an unhandled head code, or a cancelled dialog.
     */
    interface SecondRouteResult {
        fun onSucceed()
        fun onFailed()
    }

    private var cardSecondRouteModel: CardSecondRouteModel? = null
    private var cardBinData: CardBinData? = null
    private var creditCardViewItemModel: BankCardItemModel? = null
    private var isSecondRoute: Boolean = false
    private var isPoint: Boolean = false
    private var loadingText: String = ""
    /**
     * Written by onCallSucceed before showDiscountAlert reads it as the dialog message.
     */
    private var discountMessage = ""
    private var isUsedCard: Boolean = false
    private var cacheBean: PaymentCacheBean? = null

    fun setIsUsedCard(isUsedCard: Boolean): SecondRoutePresenter {
        this.isUsedCard = isUsedCard
        return this
    }

    fun setCacheBean(cacheBean: PaymentCacheBean): SecondRoutePresenter {
        this.cacheBean = cacheBean
        return this
    }

    fun setCardBinData(cardBinData: CardBinData): SecondRoutePresenter {
        this.cardBinData = cardBinData
        return this
    }

    fun setCardSecondRouteModel(cardSecondRouteModel: CardSecondRouteModel): SecondRoutePresenter {
        this.cardSecondRouteModel = cardSecondRouteModel
        return this
    }

    fun setCreditCardViewItemModel(creditCardViewItemModel: BankCardItemModel): SecondRoutePresenter {
        this.creditCardViewItemModel = creditCardViewItemModel
        return this
    }

    fun setIsPoint(isPoint: Boolean): SecondRoutePresenter {
        this.isPoint = isPoint
        return this
    }

    fun setIsSecondRoute(isSecondRoute: Boolean): SecondRoutePresenter {
        this.isSecondRoute = isSecondRoute
        return this
    }

    fun setCallback(callback: SecondRouteResult): SecondRoutePresenter {
        this.callback = callback
        return this
    }

    fun request() {
        sendSecondRouteRequest()
    }

    private fun sendSecondRouteRequest() {
        // When creditCardViewItemModel is null, this branch sends nothing and never calls the
        // callback.
        if (isUsedCard) {
            creditCardViewItemModel?.let {
                // The amount is the main order price minus travel money used without service fee.
                // For example, priceValue 50000 minus 12000 gives 38000, which is then formatted
                // by toDecimalString. It is empty when cacheBean is null.
                val payPriceStr = cacheBean?.let {
                    PayAmountUtils.toDecimalString(
                            it.orderInfoModel.mainOrderAmount.priceValue - it.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
                } ?: ""
                PayUsedCardSecondHTTP.sendUsedCardSecondRequest(cardSecondRouteModel, it,
                        cardBinData?.iDCardType ?: "", isSecondRoute, isPoint,
                        object : PayHttpCallback<UsedCardSecondResponseType> {
                            override fun onSucceed(t: UsedCardSecondResponseType?) {
                                // A null or empty list yields null, which still overwrites any
                                // bankCardInfo already on the item model.
                                val bankCardInfo = t?.creditCardList?.let {
                                    if (it.size > 0) it[0] else null
                                }
                                creditCardViewItemModel?.bankCardInfo = bankCardInfo
                                callback?.onSucceed()
                            }

                            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                                callback?.onFailed()
                            }
                        }, true, amount = payPriceStr)
            }
        } else {
            // The installment flag is true only when an installment detail exists, and insNo falls
            // back to "-1" without one.
            val enable = creditCardViewItemModel?.cardInstallmentDetailModel != null
            val insNo = creditCardViewItemModel?.cardInstallmentDetailModel?.insNum?.toString() ?: "-1"
            // cacheBean must have been set for a non-used card, or the non-null assertion throws
            // here.
            PayQueryCardInfoNoHttp.sendRequest(cacheBean!!, cardBinData,
                    object : PayHttpCallback<QueryCardInfoByCardNoResponseType> {
                        override fun onSucceed(t: QueryCardInfoByCardNoResponseType?) {
                            onCallSucceed(t)
                        }

                        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                            callback?.onFailed()
                        }
                    }, true, true, enable, insNo)
        }
    }


    private fun onCallSucceed(t: QueryCardInfoByCardNoResponseType?) {
        // A missing response or head is treated as code 0, so it takes the plain success path.
        val code = t?.head?.code ?: 0
        // The first bin card supplies payDiscountKeys for the automatic discount choice under
        // codes 32 to 34.
        val findCard = findCard()
        val discounts = cardBinData?.discountModels.filterCoupons()
        discountMessage = getMessageByKey(code)

        when {
            // 仅剩一张可用优惠时弹窗提示
            (code == 31 || code == 35) && discounts != null && discounts!!.size == 1 -> {
                showDiscountAlert(null, discounts[0])
            }
            // 原有优惠都不可用时直接更新优惠，否则弹窗让用户选择
            (code == 32 || code == 33 || code == 34) -> {
                // Automatic update happens only when original discounts existed and filtering
                // removed them all. If both lists are empty, the dialog still opens, gets an empty
                // list, and shows the two-button alert with a null discount.
                if (!CommonUtil.isListEmpty(cardBinData?.discountModels) && CommonUtil.isListEmpty(discounts)) {
                    cacheBean?.apply {
                        // Picks the first supported discount against the amount still to pay,
                        // using the bin card's discount keys.
                        discountCacheModel?.updateDiscount(getFirstSupportDiscount(discountInfoList, giftCardViewPageModel.stillNeedToPay.priceValue, findCard?.payDiscountKeys))
                    }
                    callSuccessBack()
                } else {
                    showDiscountAlert(discounts, null)
                }
            }
            code == 0 -> {
                callSuccessBack()
            }
            else -> {
                callback?.onFailed()
            }
        }
    }

    /**
     * The first entry whose key equals the code as a string wins. A blank value, no match, or a
     * missing list all fall back to the network-error text.
     */
    private fun getMessageByKey(key: Int): String {
        cacheBean?.cardBinMessageList?.let { list ->
            for (item in list) {
                if (item.key == key.toString()) {
                    return item.value.ifBlank { PayResourcesUtil.getString(R.string.pay_foundation_network_error) }
                }
            }
        }
        return PayResourcesUtil.getString(R.string.pay_foundation_network_error)
    }

    /**
     * Public as well, so the dialog callbacks and outside callers share one success path. The
     * findCard result is discarded here.
     */
    fun callSuccessBack() {
        findCard()
        callback?.onSucceed()
    }

    /**
     * Returns the first entry of cacheBean's bin card list, or null when the list is empty or
     * missing.
     */
    private fun findCard(): BankCardInfo? {
        var bankCardInfo: BankCardInfo? = null
        cacheBean?.cardBinCreditCardList?.let {
            bankCardInfo = if (it.size > 0) it[0] else null
        }
        return bankCardInfo
    }

    private fun showDiscountAlert(newDiscountList: ArrayList<PayDiscountInfo>?, newDiscount: PayDiscountInfo?) {
        // With no current activity, or one that is not a FragmentActivity, the alert is skipped
        // and no callback is called.
        CtripPayInit.getCurrentActivity()?.let {
            val activity = it
            if (activity !is FragmentActivity) {
                return
            }
            // An empty or null list selects the two-button alert. Continue applies newDiscount,
            // which is the single discount from codes 31 or 35, or null.
            if (CommonUtil.isListEmpty(newDiscountList)) {
                AlertUtils.showExcuteWithoutTitle(activity, discountMessage, PayResourcesUtil.getString(R.string.payV2_continue_pay), PayResourcesUtil.getString(R.string.pay_cancel), "card.bin.dialog.discount",
                        {
                            PayLogTraceUtil.logTrace("o_pay_second_route_discount_invalid_then_continue")
                            cacheBean?.discountCacheModel?.updateDiscount(newDiscount)
                            callSuccessBack()
                        },
                        {
                            PayLogTraceUtil.logTrace("o_pay_second_route_discount_invalid_then_cancel")
                            callback?.onFailed()
                        })
            } else {
                // Recomputed with the same filter so that the click positions line up with the
                // items added below.
                val discounts = cardBinData?.discountModels.filterCoupons()
                val builder = CommonChoiceView.Builder(activity)
                        .setMessage(discountMessage).setBottom(PayResourcesUtil.getString(R.string.payV2_card_not_enough_item_close), { _ ->
                            PayLogTraceUtil.logTrace("o_pay_card_bin_discount_unselected_other_available")
                            // The close button only removes the dialog and does not call the
                            // callback here.
                            CtripFragmentExchangeController.removeFragment(activity.getSupportFragmentManager(), "card.bin.dialog.discount")
                        })
                        .setOnItemClickListener(object : CommonChoiceView.OnItemClickListener {
                            override fun onItemClick(parent: CommonChoiceView, view: View, position: Int) {
                                PayLogTraceUtil.logTrace("o_pay_card_bin_discount_selected_other_available")
                                CtripFragmentExchangeController.removeFragment(activity.getSupportFragmentManager(), "card.bin.dialog.discount")
                                // The position indexes discounts in the same order the items were
                                // added.
                                val item = discounts?.get(position)
                                cacheBean?.discountCacheModel?.updateDiscount(item)
                                callSuccessBack()
                            }
                        })

                discounts?.forEach {
                    builder.addItem(it.discountTitle ?: "")
                }
                // The shared tag lets removeFragment dismiss this dialog. The dialog's handle
                // event reports failure.
                PayTypeFragmentUtil.showCustomDialog("card.bin.dialog.discount", activity, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        callback?.onFailed()
                    }
                }, builder.build())
            }
        }
    }
}
