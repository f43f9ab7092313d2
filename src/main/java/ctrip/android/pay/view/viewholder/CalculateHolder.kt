/*
 * Runs an amount-calculation request for gift-card and wallet payments and, when the response
 * carries a full-wallet guide, asks the user in a custom dialog whether to apply it. sendRequest
 * clears stored state, sends the request and flags the current pay selection. On success,
 * parseResponseAmount fills walletMoneyOfUsed and a copy of the travel ticket list,
 * calculateAdjustmentAmountList builds the dialog rows, and showDialog wires the buttons.
 * Confirming writes the stored amounts into the gift-card page through confirmDeduction and
 * submits, while declining deselects the tickets. Either choice republishes the selected pay type
 * through UpdateSelectPayDataObservable and runs callback.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel
import ctrip.android.pay.http.model.CalculateAmountFullWalletGuide
import ctrip.android.pay.http.model.CalculateAmountGuideInfo
import ctrip.android.pay.http.model.CalculateAmountResponse
import ctrip.android.pay.http.service.PayCalculateHTTP
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.GiftCardModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayIntegralDialogModel
import ctrip.android.pay.widget.PayIntegralDialogView
import ctrip.foundation.FoundationContextHolder

/**
 * Uses the activity attached to PayCommonPresenter as the dialog host. callback may run more than
 * once per sendRequest: from sendRequest itself, from showDialog's early exits and from
 * updateSelectPayData.
 */
class CalculateHolder constructor(private val giftCardModel: GiftCardModel?,
                                  private val paySubmitPresenter: IPaySubmitPresenter? = null,
                                  activity: FragmentActivity? = null, private val callback: () -> Unit = {}, val cacheBean: PaymentCacheBean? = null) : PayCommonPresenter<FragmentActivity?>(
        activity) {

    // Amount of the wallet entry with ticketType 5 in the last response, converted by formatY2F.
    // clear resets it to 0, and it reaches the page only on confirm.
    private var walletMoneyOfUsed: Long = 0
    // Copy of the page's travel ticket list, made while parsing. It is null before a successful
    // response and after clear, and confirmDeduction then does nothing.
    private var travelTicketList: ArrayList<TravelTicketPaymentModel>? = null
    // Index of travelTicketList by paymentWayToken, rebuilt on each parse. Items without a token
    // share the empty-string key, so the last such item wins.
    private val travelMap = mutableMapOf<String, TravelTicketPaymentModel>()

    fun sendRequest() {
        // Without a gift-card page there is nothing to calculate, so the caller is released at
        // once.
        if (giftCardModel?.giftCardViewPageModel == null) {
            callback()
            return
        }
        clear()
        // Timeout in milliseconds from a configured count of seconds; for example, the text "15"
        // gives 15000.
        val timeout = PayAmountUtils.string2Int(cacheBean?.getStringFromTextList("31000101-convert-to-wallet-timeout")) * 1000L
        PayCalculateHTTP.sendRequest(cacheBean, object : PayHttpCallback<CalculateAmountResponse> {
            override fun onSucceed(response: CalculateAmountResponse?) {
                // Only head code 100000 counts as success; any other response is dropped without a
                // message.
                if (response != null && response.head?.code == 100000) {
                    parseResponseAmount(response)
                    val calculateAmountGuideInfos = response.calculateAmountGuideInfos
                    val list = calculateAdjustmentAmountList(calculateAmountGuideInfos)
                    // An empty or null row list means no dialog; it is null when the page has no
                    // travel tickets.
                    if (list.isNullOrEmpty()) {
                        return
                    }
                    showDialog(list, response.calculateAmountGuideInfos)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Only a non-empty exception message is shown, and other failures pass silently.
                if (!TextUtils.isEmpty(error?.exception?.message)) {
                    CommonUtil.showToast(error?.exception?.message)
                }
            }
        }, timeout)
        // Runs once the request has been handed off, whatever its outcome.
        callback()
        //更新个人业务信息改变了
        UpdateSelectPayDataObservable.setEvent("TRIP_POINT_OPEN")
        val currentPayInfoModel = UpdateSelectPayDataObservable.getCurrentPayInfoModel()
        // ORs in 0x200000 and keeps every other bit of the current selection; a null model is
        // still passed on below.
        if (currentPayInfoModel != null) currentPayInfoModel.selectPayType = currentPayInfoModel.selectPayType or 0x200000

        UpdateSelectPayDataObservable.updateSelectPayData(currentPayInfoModel)
    }


    //解析数据
    private fun parseResponseAmount(response: CalculateAmountResponse?) {
        travelMap.clear()
        // Amounts are written into a cloned list, and the page only sees it when confirmDeduction
        // assigns it.
        travelTicketList = giftCardModel?.giftCardViewPageModel?.travelTicketList?.clone() as? ArrayList<TravelTicketPaymentModel>
        travelTicketList?.let {
            for (item in it) {
                val paymentWayToken = item.mPayWayViewModel?.paymentWayToken ?: ""
                travelMap[paymentWayToken] = item
            }
        }
        response?.paymentMethodInfo?.walletInfos?.let {
            for (walletInfo in it) {
                // If several entries have ticketType 5, the last one sets walletMoneyOfUsed.
                if (walletInfo?.ticketType == 5) {
                    walletMoneyOfUsed = PayAmountUtils.formatY2F(walletInfo?.payAmount)
                } else {
                    val walletInfoId = walletInfo.routerInfo.paymentWayToken ?: ""
                    // Wallet entries whose token matches no travel ticket are skipped.
                    if (travelMap.containsKey(walletInfoId)) {
                        travelMap[walletInfoId]?.usePaymentPrice?.priceValue = PayAmountUtils.formatY2F(walletInfo?.payAmount)
                    }
                }
            }
        }
    }

    private fun showDialog(list: MutableList<IntegralInfoModel>, calculateAmountGuideInfos: MutableList<CalculateAmountGuideInfo>?) {
        // first() cannot throw here, because the caller gets this far only with a non-empty row
        // list, which needs at least one guide entry.
        val guideInfo = calculateAmountGuideInfos?.first()?.calculateAmountFullWalletGuide
        // A missing guide or a detached presenter still runs callback, so the caller is not left
        // waiting.
        guideInfo ?: return callback()
        if (!isAttached) return callback()
        val ctx = attached as Context
        val integralDialogView = PayIntegralDialogView(ctx)
        // The first default button gives the positive text and the first non-default button gives
        // the negative text; a missing button yields an empty label.
        val positiveButton = guideInfo.buttons?.firstOrNull { it.isDefault }?.text ?: ""
        val nagetiveButton = guideInfo.buttons?.firstOrNull { !it.isDefault }?.text ?: ""
        integralDialogView.setContent(getDialogModel(list, guideInfo))
        AlertUtils.showCustomDialog(
                attached,
                "",
                integralDialogView,
                ViewUtil.dp2px(FoundationContextHolder.context, 24),
                positiveButton,
                nagetiveButton,
                {
                    // Amounts are written to the page before the pay data is republished and the
                    // order is submitted.
                    confirmDeduction()
                    updateSelectPayData(true)
                    paySubmitPresenter?.submit()
                    PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_continue_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                },
                {
                    clearGiftCardData()
                    updateSelectPayData(false)
                    PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_giveup_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))

                },
                guideInfo.title,
                false
        )
        PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
    }

    private fun clear() {
        travelTicketList = null
        walletMoneyOfUsed = 0
    }

    /**
     * 更新paySelectInfo
     */
    private fun updateSelectPayData(isConfirm: Boolean) {
        callback()
        val selectPayInfo = if (isConfirm) {
            val payInfoModel = PayInfoModel()
            // 2097153 is 2097152 (0x200000) plus bit 1, and it replaces the whole current
            // selection.
            payInfoModel.selectPayType = 2097153
            payInfoModel
        } else {
            val payInfoModel = UpdateSelectPayDataObservable.getCurrentPayInfoModel() ?: PayInfoModel()
            // Bit 1 is subtracted only when present, so other bits are untouched; then 0x200000 is
            // set.
            if (PaymentType.containPayType(payInfoModel.selectPayType, 1)) {
                payInfoModel.selectPayType = payInfoModel.selectPayType - 1
            }
            // For example, selectPayType 3 becomes 2 and then 2097154.
            payInfoModel.selectPayType = payInfoModel.selectPayType or 2097152
            payInfoModel
        }

        UpdateSelectPayDataObservable.setEvent("TRIP_POINT_OPEN")
        UpdateSelectPayDataObservable.updateSelectPayData(selectPayInfo)
    }

    // 清楚礼品卡信息
    private fun clearGiftCardData() {
        giftCardModel?.let {
            it.giftCardViewPageModel?.travelTicketList?.let {
                for (item in it) {
                    // Only selected tickets are reset and have cancelPay called.
                    if (item.mIsSelected) {
                        item.mIsSelected = false
                        item.cancelPay()
                    }
                }
            }
        }
        // Once every ticket is cleared, the full orderAmount is owed again.
        giftCardModel?.giftCardViewPageModel?.stillNeedToPay?.priceValue = giftCardModel?.orderAmount
        giftCardModel?.giftCardViewPageModel?.walletMoneyOfUsedWithoutServiceFee = 0L
        giftCardModel?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee = 0L
    }

    private fun getDialogModel(list: MutableList<IntegralInfoModel>, guideInfo: CalculateAmountFullWalletGuide): PayIntegralDialogModel {
        val titleContent = guideInfo?.body?.totalAmountInfo?.amountValue
        val titlePrice = PayAmountUtils.formatY2F(titleContent)
        val headContent = guideInfo?.body?.fullWalletTip ?: ""
        val title = guideInfo?.body?.bodyTitle ?: ""
        return PayIntegralDialogModel(list, titlePrice, headContent, title)
    }

    private fun getDeliveryCost(): Long {
        // The !! holds because confirmDeduction, the only caller, returns early when the gift-card
        // page is absent.
        return if (giftCardModel!!.isHasDeliveryCost()) {
            giftCardModel.invoiceDeliveryFee.priceValue
        } else 0L
    }

    private fun confirmDeduction() {
        // Returns early when no successful response filled travelTicketList, so confirming never
        // writes missing amounts.
        if (CommonUtil.isListEmpty(travelTicketList) || giftCardModel?.giftCardViewPageModel == null) return
        giftCardModel?.let {
            val giftCardPage = it.giftCardViewPageModel!!
            giftCardPage.travelTicketList = travelTicketList!!
            giftCardPage.walletMoneyOfUsedWithoutServiceFee = walletMoneyOfUsed
            // For example, with orderAmount 10000, points 3000 and delivery 500, travel money is
            // 6500 and stillNeedToPay is 10000-6500-500 = 3000, which equals the points deduction.
            giftCardPage.travelMoneyOfUsedWithoutServiceFee = (it.orderAmount - it.ctripPointDeductionAmount.priceValue - getDeliveryCost())
            giftCardPage.stillNeedToPay.priceValue = it.orderAmount - (giftCardPage.travelMoneyOfUsedWithoutServiceFee) - getDeliveryCost()
        }
    }

    private fun calculateAdjustmentAmountList(calculateAmountGuideInfos: MutableList<CalculateAmountGuideInfo>): MutableList<IntegralInfoModel>? {
        val giftCardPage = giftCardModel?.giftCardViewPageModel
        // The clone is only checked for emptiness; a page list that is not an ArrayList casts to
        // null and counts as empty.
        val travelTicketList = giftCardPage?.travelTicketList?.clone() as? ArrayList<*>
        if (CommonUtil.isListEmpty(travelTicketList)) {
            return null
        }

        val integralInfoModelList = mutableListOf<IntegralInfoModel>()
        //文案:amountName，金额:amountValue
        calculateAmountGuideInfos.forEach {
            // Guide entries without a guide or body are skipped, and rows from all other entries
            // are flattened into one list in order.
            val calculateAmountFullWalletGuide = it?.calculateAmountFullWalletGuide ?: return@forEach
            val body = calculateAmountFullWalletGuide.body ?: return@forEach
            body.amountInfos?.forEach {
                integralInfoModelList.add(getIntegralInfoModel(PayAmountUtils.formatY2F(it.amountValue), it.amountName))
            }
        }
        return integralInfoModelList
    }

    private fun getIntegralInfoModel(amount: Long?, name: String? = ""): IntegralInfoModel {
        val integralInfoModel = IntegralInfoModel()
        // A null amount becomes 0 and a null name becomes an empty string.
        integralInfoModel.amount = amount ?: 0
        integralInfoModel.name = name ?: ""
        return integralInfoModel
    }
}
