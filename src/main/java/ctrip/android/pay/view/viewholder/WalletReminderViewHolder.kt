/*
 * Before an order is submitted, this code asks the server how the selected wallet and
 * travel-ticket balances would be combined, and shows a guide dialog built from the answer.
 * calculate resets state, builds a CalculateAmountRequest with wallet and third-party routing
 * info, and sends it; a null reply, a reply without paymentMethodInfo, or a failure submits the
 * order at once. On confirm, updateGiftCardData first fills travelTicketList and
 * walletMoneyOfUsed. Then either confirmDeduction writes them back and the order is submitted, or,
 * for guide type 2, a WalletFullPayViewModel goes to goGiftCardCallback. Cancel resets state,
 * republishes the current pay selection and submits.
 */
package ctrip.android.pay.view.viewholder

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.view.PayWalletGuideDialogView
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayWalletGuideDialogModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.PayCtripUIDialog
import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel
import ctrip.android.pay.http.model.CalculateAmountFullWalletGuideBody
import ctrip.android.pay.http.model.CalculateAmountRequest
import ctrip.android.pay.http.model.CalculateAmountResponse
import ctrip.android.pay.http.model.GuideAmountInfo
import ctrip.android.pay.http.model.PayTypeDefine
import ctrip.android.pay.http.model.PaymentMethodInfo
import ctrip.android.pay.http.model.ThirdPayInfo
import ctrip.android.pay.http.model.WalletInfoModel
import ctrip.android.pay.http.service.PayCalculateHTTP
import ctrip.android.pay.http.service.PaySubmitHttp
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.PayOrderSubmitModel
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.giftcard.GiftCardViewPageModel
import ctrip.android.pay.view.viewmodel.GiftCardModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.WalletFullPayViewModel
import ctrip.business.handle.PriceType
import kotlin.math.abs

/**
 * goGiftCardCallback defaults to a no-op, and the full-wallet confirm branch does not call submit
 * itself, so without a callback that branch ends with the dialog's confirm.
 */
class WalletReminderViewHolder(val cacheBean: PaymentCacheBean?, val giftCardModel: GiftCardModel?, fragmentActivity: FragmentActivity?, val iPaySubmitPresenter: IPaySubmitPresenter?, val goGiftCardCallback: (WalletFullPayViewModel) -> Unit = {}) : PayCommonPresenter<FragmentActivity?>(fragmentActivity) {
    // Created on the first dialog and reused for later ones until clear() sets it back to null.
    private var mDialogView: PayWalletGuideDialogView? = null
    // Holds clones of the page model's tickets with server amounts applied; null until
    // updateGiftCardData runs on confirm.
    private var travelTicketList: ArrayList<TravelTicketPaymentModel>? = null
    // Taken from the walletInfos entry whose ticketType is 5, as converted by
    // PayAmountUtils.formatY2F; 0 when no such entry matched a local ticket.
    private var walletMoneyOfUsed: Long = 0L

    //计算组合抵扣
    fun calculate() {
        // Runs before the request so no tickets, amount or dialog from an earlier round survive
        // into this one.
        clear()
        cacheBean?.showWalletUseReminder = false
        cacheBean?.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(cacheBean)
        val requestModel = CalculateAmountRequest()
        requestModel.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
        requestModel.payTypes = PaySubmitHttp.buildPayTypes(cacheBean, cacheBean?.orderSubmitPaymentModel)
        // The calculation always includes pay type "1", so a payTypes of ["2"] is sent as ["2",
        // "1"].
        if (!requestModel.payTypes.contains("1")) {
            requestModel.payTypes.add("1")
        }
        // Stays null when the cache bean, the submit model or payTypes is null.
        requestModel.paymentMethodInfo = buildPaymentMethodInfo(cacheBean, cacheBean?.orderSubmitPaymentModel, requestModel.payTypes)
        PayCalculateHTTP.walletUseReminderRequest(requestModel, object : PayHttpCallback<CalculateAmountResponse> {
            override fun onSucceed(response: CalculateAmountResponse?) {
                // A reply without paymentMethodInfo has nothing to offer, so the dialog is
                // skipped.
                if (response == null || response.paymentMethodInfo == null) {
                    iPaySubmitPresenter?.submit()
                } else {
                    showDialog(response)
                }
            }

            // On failure the reminder is dropped and the order is submitted without any change.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                clear()
                iPaySubmitPresenter?.submit()
            }
        },
        2000L)
    }

    private fun showDialog(response: CalculateAmountResponse?) {
        if (response == null) return
        // Without an activity no dialog can show, so the order goes straight to submit.
        if (attached == null) {
            iPaySubmitPresenter?.submit()
            return
        }
        // An empty calculateAmountGuideInfos yields null values here, leaving nothing to list.
        val calculateAmountGuideType: Int? = response.calculateAmountGuideInfos?.firstOrNull()?.calculateAmountGuideType
        val dialogTitle: String = response.calculateAmountGuideInfos?.firstOrNull()?.calculateAmountFullWalletGuide?.title ?: ""
        val bodyInfo: CalculateAmountFullWalletGuideBody? = response.calculateAmountGuideInfos?.firstOrNull()?.calculateAmountFullWalletGuide?.body
        val payInfoList: List<IntegralInfoModel>? = bodyInfo?.amountInfos?.map { amountInfo: GuideAmountInfo ->
            IntegralInfoModel().apply {
                name = amountInfo.amountName
                // The sign is flipped so these rows appear as deductions, e.g. a formatted value
                // of 500 is stored as -500.
                amount = -PayAmountUtils.formatY2F(amountInfo.amountValue)
            }
        }
        val reminderPayInfoList: ArrayList<IntegralInfoModel> = ArrayList()//非钱包全额支付时才展示下面的模型
        // For full wallet payment only the amountInfos rows are listed.
        if (!isWalletFullPay(calculateAmountGuideType)) {
            bodyInfo?.walletTotalAmountInfo?.let {
                val model = IntegralInfoModel().apply {
                    name = it.amountName ?: ""
                    amount = PayAmountUtils.formatY2F(it.amountValue)
                }
                reminderPayInfoList.add(model)
            }
            bodyInfo?.stillPayAmountInfo?.let {
                val model = IntegralInfoModel().apply {
                    name = it.amountName ?: ""
                    amount = PayAmountUtils.formatY2F(it.amountValue)
                }
                reminderPayInfoList.add(model)
            }
        }

        // Nothing to list, so no dialog is shown and the order goes straight to submit.
        if (CommonUtil.isListEmpty(payInfoList) && CommonUtil.isListEmpty(reminderPayInfoList)) {
            iPaySubmitPresenter?.submit()
            return
        }
        val dialogModel = PayWalletGuideDialogModel(dialogTitle, bodyInfo?.remark1, bodyInfo?.remark2, payInfoList, reminderPayInfoList)
        // attached was checked for null above, so the dialog view can be built from it here.
        if (mDialogView == null) mDialogView = PayWalletGuideDialogView(attached!!)
        mDialogView?.setContent(dialogModel)
        // first() is only reached with a non-empty calculateAmountGuideInfos, because an empty
        // list gives no rows and returns above. The default button gives the confirm text and any
        // other button the cancel text; either is "" when missing.
        val dialogConfirmBtnStr: String = response.calculateAmountGuideInfos?.first()?.calculateAmountFullWalletGuide?.buttons?.firstOrNull { it.isDefault }?.text ?: ""
        val dialogCancelBtnStr: String = response.calculateAmountGuideInfos?.first()?.calculateAmountFullWalletGuide?.buttons?.firstOrNull { !it.isDefault }?.text ?: ""
        // Filled through also() so the close listener below can dismiss the same dialog.
        var dialog: PayCtripUIDialog? = null
        PayLogUtil.logTrace("c_pay_wallet_balancealert", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            AlertUtils.showCustomDialog(
                    attached, "", mDialogView,
                    ViewUtil.dp2px(attached, 24), dialogConfirmBtnStr, dialogCancelBtnStr, {
                // Must run first, because confirmDeduction and the full-pay branch read the
                // travelTicketList and walletMoneyOfUsed it sets.
                updateGiftCardData(response)
                if (!isWalletFullPay(calculateAmountGuideType)) {
                    confirmDeduction(response, bodyInfo)
                    updateSelectPayData(true, calculateAmountGuideType)
                }
                if (!isWalletFullPay(calculateAmountGuideType)) {
                    iPaySubmitPresenter?.submit()
                } else {
                    // This branch does not submit; the still-to-pay amount is 0 when
                    // stillPayAmountInfo is missing.
                    val walletFull = WalletFullPayViewModel()
                    walletFull.travelTicketList = travelTicketList     //更新后的travelTicketList
                    walletFull.travelMoneyOfUsedWithoutServiceFee = (getTravelMoney(response.paymentMethodInfo?.walletInfos))
                    walletFull.walletMoneyOfUsedWithoutServiceFee = walletMoneyOfUsed
                    walletFull.stillNeedToPayValue = PayAmountUtils.formatY2F(bodyInfo?.stillPayAmountInfo?.amountValue ?: "")  //总共仍然需要支付的金额
                    goGiftCardCallback.invoke(walletFull)
                }
                PayLogUtil.logTrace("c_pay_wallet_balancealert_use", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            }, {
                // Cancel resets state and republishes the current selection unchanged, as
                // updateSelectPayData(false) does.
                clear()
                updateSelectPayData(false, calculateAmountGuideType)
                iPaySubmitPresenter?.submit()
                PayLogUtil.logTrace("c_pay_wallet_balancealert_giveup", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            }, "", false, 0, ViewUtil.dp2px(attached, 12), -1).also { dialog = it }
        // The close button only dismisses the dialog; it calls neither the confirm nor the cancel
        // block.
        mDialogView?.setOnCloseListener { dialog?.dismiss() }
    }

    //抵扣确认
    private fun confirmDeduction(response: CalculateAmountResponse?, bodyInfo: CalculateAmountFullWalletGuideBody?) {
        // Nothing is written back when updateGiftCardData produced no tickets.
        if (!CommonUtil.isListEmpty(travelTicketList)) {
            val giftCardViewModel: GiftCardViewPageModel? = giftCardModel?.giftCardViewPageModel
            giftCardViewModel?.let {
                // A new list is handed over, so a later clear(), which empties travelTicketList in
                // place, leaves the page model's list intact.
                it.travelTicketList = ArrayList(travelTicketList!!) //更新后的travelTicketList
                it.walletMoneyOfUsedWithoutServiceFee = (walletMoneyOfUsed)
                it.travelMoneyOfUsedWithoutServiceFee = getTravelMoney(response?.paymentMethodInfo?.walletInfos)
                // stillNeedToPay is changed in place, not replaced.
                val stillNeedToPay: PriceType = it.stillNeedToPay
                stillNeedToPay.priceValue = PayAmountUtils.formatY2F(bodyInfo?.stillPayAmountInfo?.amountValue ?: "")
            }
        }
    }

    // Adds the formatted payAmount of every wallet entry, e.g. 500 and 300 give 800; a null list
    // gives 0.
    private fun getTravelMoney(amountInfosList: List<WalletInfoModel>?): Long {
        return amountInfosList?.map {
            PayAmountUtils.formatY2F(it.payAmount)
        }?.sum() ?: 0L
    }


    private fun updateGiftCardData(response: CalculateAmountResponse?) {
        // Keyed by paymentWayToken, with "" for a missing token; a later ticket with the same
        // token replaces an earlier one.
        val map = LinkedHashMap<String, TravelTicketPaymentModel>()
        // Clones are edited so the page model stays untouched until confirmDeduction copies them
        // back.
        travelTicketList = giftCardModel?.giftCardViewPageModel?.travelTicketList?.map { it.clone() } as? ArrayList<TravelTicketPaymentModel>
        travelTicketList?.forEach {
            val paymentWayToken = it.mPayWayViewModel?.paymentWayToken ?: ""
            map[paymentWayToken] = it
        }

        // Server entries whose token matches no local ticket are ignored.
        response?.paymentMethodInfo?.walletInfos?.forEach {
            val paymentWayToken = it.routerInfo.paymentWayToken ?: ""
            if (map.containsKey(paymentWayToken)) {
                val travelTicketModel = map[paymentWayToken]
                // A ticket is selected exactly when its amount is non-zero, either sign counting.
                travelTicketModel?.mIsSelected = (abs(PayAmountUtils.formatY2F(it.payAmount)) > 0)
                if (it.ticketType == 5) { //本次使用的钱包余额【不包含服务费支付】
                    walletMoneyOfUsed = PayAmountUtils.formatY2F(it.payAmount)
                }
                // The same value may already have been stored as walletMoneyOfUsed above when
                // ticketType is 5.
                travelTicketModel?.usePaymentPrice?.priceValue = (PayAmountUtils.formatY2F(it.payAmount))

            }
        }
    }

    // Publishes a pay selection to UpdateSelectPayDataObservable after the user answers the
    // dialog.
    private fun updateSelectPayData(isConfirm: Boolean, calculateAmountGuideType: Int?) {
        val payInfoModel: PayInfoModel = when (isConfirm) {
            true -> {
                PayInfoModel().apply {
                    if (isWalletFullPay(calculateAmountGuideType)) {
                        selectPayType = 1
                    } else {
                        // Keeps the current pay type bits and adds bit 1, e.g. a current value of
                        // 4 becomes 5, and no current model gives 1.
                        selectPayType = (UpdateSelectPayDataObservable.getCurrentPayInfoModel()?.selectPayType ?: 0) or
                                1
                    }

                }
            }
            else -> {
                // Cancel reuses the current model, or an empty one if there is none.
                UpdateSelectPayDataObservable.getCurrentPayInfoModel() ?: PayInfoModel()
            }
        }
        // The event name is set before the update so it is published with this selection.
        UpdateSelectPayDataObservable.setEvent("WALLET_USED_REMINDER_MIXED_TRAVEL")
        UpdateSelectPayDataObservable.updateSelectPayData(payInfoModel)
    }

    private fun clear() {
        cacheBean?.orderSubmitPaymentModel = null
        // The list is emptied before the reference is dropped, so any holder of this same list
        // object also sees it empty.
        travelTicketList?.clear()
        walletMoneyOfUsed = 0L
        travelTicketList = null
        mDialogView = null
    }

    //构建组合抵扣请求体
    private fun buildPaymentMethodInfo(cacheBean: PaymentCacheBean?, orderSubmitModel: PayOrderSubmitModel?, payTypes: List<String>?): PaymentMethodInfo? {
        // Any null input gives null, and the request is then sent without payment method info.
        if (cacheBean == null || orderSubmitModel == null || payTypes == null) return null
        return PaymentMethodInfo().apply {
            walletInfos = buildSubmitWallet(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)
            thirdPayInfos = buildThirdInfo(cacheBean, payTypes, orderSubmitModel as OrderSubmitPaymentModel)
        }
    }


    // Lists at most one W ticket, placed first, followed by every other available ticket with a
    // positive original amount; only routing info is filled in.
    private fun buildSubmitWallet(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): MutableList<WalletInfoModel> {
        val walletInfoList = mutableListOf<WalletInfoModel>()
        if (cacheBean == null || orderSubmitModel == null) return walletInfoList
        val giftCardViewModel = cacheBean.giftCardViewPageModel
        giftCardViewModel?.travelTicketList?.firstOrNull { it.ticketType == TravelTicketTypeEnum.W && it.mIsAvailable && it.mOriginAmount.priceValue > 0 }?.let {
            walletInfoList.add(WalletInfoModel().apply {
                routerInfo = RouterInfo().apply {
                    paymentWayToken = it.mPayWayViewModel?.paymentWayToken ?: ""
                    routerWayId = it.mPayWayViewModel?.routerWayId ?: ""
                }
            })
        }
        giftCardViewModel?.travelTicketList?.filter { it.ticketType != TravelTicketTypeEnum.W && it.mIsAvailable && it.mOriginAmount.priceValue > 0 }?.forEach {
            if (it.ticketType != TravelTicketTypeEnum.W) {
                walletInfoList.add(WalletInfoModel().apply {
                    routerInfo = RouterInfo().apply {
                        paymentWayToken = it.mPayWayViewModel?.paymentWayToken ?: ""
                        routerWayId = it.mPayWayViewModel?.routerWayId ?: ""
                    }
                })
            }
        }
        return walletInfoList
    }

    // Returns null when the third-party pay type is absent or the submit model is null. It returns
    // an empty list when no third-party pay method is selected.
    private fun buildThirdInfo(cacheBean: PaymentCacheBean?, payTypes: List<String>?, orderSubmitModel: OrderSubmitPaymentModel?): List<ThirdPayInfo>? {
        if (payTypes != null && payTypes.contains(PayTypeDefine.third.toString()) && orderSubmitModel != null) {
            val tempList = mutableListOf<ThirdPayInfo>()
            cacheBean?.selectThirdPayViewModel?.infoModel?.let {
                tempList.add(ThirdPayInfo().apply {
                    routerInfo = RouterInfo().apply {
                        routerWayId = it.routerWayId ?: ""
                        paymentWayToken = it.paymentWayToken ?: ""
                    }
                    extend = PaySubmitHttp.buildThirdExtend(cacheBean, cacheBean.selectThirdPayViewModel)
                })
                if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 268435456)) {
                    PayLogUtil.payLogDevTrace("o_pay_mobileBank_pay", it.brandId ?: "")
                }
            }
            return tempList
        }
        return null
    }

    // Only a guide type of exactly 2 counts as full wallet payment; null or any other value does
    // not.
    private fun isWalletFullPay(calculateAmountGuideType: Int?): Boolean {
        return calculateAmountGuideType != null && calculateAmountGuideType == 2
    }
}
