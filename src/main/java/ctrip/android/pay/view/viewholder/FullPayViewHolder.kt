/*
 * Works out whether turning on point deduction, together with selected gift cards or the wallet,
 * pays the whole order, and if so how much each selected ticket must still cover. In HTTP mode a
 * full-pay case goes to CalculateHolder. Otherwise showView clears the results of the last run,
 * calculate sets the delivery-fee flag, calculateAdjustmentAmountList spreads the rest of the
 * amount over the selected tickets in sortId order, and showDialog asks the user to confirm. The
 * fields travelTicketList, walletMoneyOfUsed and hasDeductionDeliveryCost carry results from the
 * calculation to the dialog buttons, so confirmDeduction relies on that calculation having run
 * first.
 */
package ctrip.android.pay.view.viewholder

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.GiftCardModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayIntegralDialogModel
import ctrip.android.pay.widget.PayIntegralDialogView
import ctrip.foundation.FoundationContextHolder

/**
 * callback runs whenever the flow finishes without a dialog, or later from either dialog button
 * through updateSelectPayData. In HTTP mode it is passed on to CalculateHolder instead.
 */
class FullPayViewHolder(
    private val giftCardModel: GiftCardModel?,
    private val paySubmitPresenter: IPaySubmitPresenter? = null,
    activity: FragmentActivity? = null,
    private val callback: () -> Unit = {},
    val cacheBean: PaymentCacheBean? = null
) : PayCommonPresenter<FragmentActivity?>(activity) {

    // 优享引流：是否扣减配送费
    private var hasDeductionDeliveryCost: Boolean = false

    // 记录微钱包调整后的使用微钱包金额微计算
    private var walletMoneyOfUsed = 0L

    // 记录微钱包调整后的移动端赠送旅游卡列表数据
    private var travelTicketList: ArrayList<TravelTicketPaymentModel>? = null

    // When calculate shows the dialog, this returns early, so callback and the pay-type update
    // happen only once the user presses a dialog button.
    fun showView() {
        // Http模式下全额抵扣时，交由服务端计算
        if (CtripPayInit.isHTTP() && (ctripPointAndGiftCardFullPay() || ctripPointAndWalletFullPay())) {
            CalculateHolder(giftCardModel, paySubmitPresenter, attached, callback, cacheBean).sendRequest()
        } else {
            // The fields keep their values between calls, so they are reset here before any new
            // calculation.
            clear()
            val giftCardViewPageModel = giftCardModel?.giftCardViewPageModel
            if (null != giftCardViewPageModel) {
                if (giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee > 0) {
                    val needVerify = calculate()
                    if (needVerify) return
                }
                callback()
                UpdateSelectPayDataObservable.event = "TRIP_POINT_OPEN"
                val currentData = UpdateSelectPayDataObservable.currentPayInfoModel
                currentData?.let {
                    // The OR keeps every bit already selected. 0x200000 equals 2_097_152, the same
                    // bit that updateSelectPayData sets.
                    it.selectPayType = (0x200000 or it.selectPayType)
                }
                UpdateSelectPayDataObservable.updateSelectPayData(currentData)
                PayLogUtil.payLogDevTrace("o_pay_ctrippoint_open_send")
            } else {
                callback()
            }
        }
    }

    private fun clear() {
        travelTicketList = null
        walletMoneyOfUsed = 0
        hasDeductionDeliveryCost = false
    }

    // Returns true only when a dialog was shown. For example, with a wallet-only full pay, 5 of
    // wallet money used and a delivery fee of 10, the flag becomes true because 5 < 10. A full pay
    // through the gift card with a delivery fee always sets the flag.
    private fun calculate(): Boolean {
        giftCardModel?.giftCardViewPageModel?.let { giftCardViewPageModel ->
            hasDeductionDeliveryCost = false
            val ctripPointAndGiftCardFullPay = ctripPointAndGiftCardFullPay()
            if (ctripPointAndGiftCardFullPay || ctripPointAndWalletFullPay()) {
                // 只有礼品卡抵扣携程积分后是全额抵扣或者微钱包抵扣携程积分后是全额抵扣时，才需要进行扣减发票收件费的操作
                if (giftCardModel!!.isHasDeliveryCost()) { // 只有订单存在配送费时，才需要扣减配送费
                    if (!ctripPointAndGiftCardFullPay) { // 微钱包抵扣的场景
                        // 只有在微钱包金额抵扣携程积分后，剩余不足以抵扣配送费时，配送费的扣减是需要弹窗通知用户扣减配送费的。
                        if (giftCardViewPageModel.walletMoneyOfUsedWithoutServiceFee < giftCardModel.invoiceDeliveryFee.priceValue) {
                            hasDeductionDeliveryCost = true
                        }
                    } else { // 礼品卡优先抵扣，只要抵扣携程积分之后，剩余不足以抵扣配送费，则配送费的扣减都是需要弹窗通知用户扣减配送费的。
                        hasDeductionDeliveryCost = true
                    }
                }
                calculateAdjustmentAmountList()?.let { list ->
                    showDialog(list)
                    return true
                }
            }
        }
        return false
    }

    // The `!!` throws if the model or its point amount is null. With an order of 100, delivery 10,
    // points 30, tickets 70 and wallet 20, the product amount is 90 and the gift card amount is
    // 50. The check 90 <= 80 is therefore false.
    private fun ctripPointAndGiftCardFullPay(isOpenCtripPoint: Boolean = true): Boolean {
        return if (isOpenCtripPoint) {
            // 产品金额 ≤  携程积分抵扣金额 + 礼品卡使用金额
            productAmount <= giftCardModel?.ctripPointDeductionAmount?.priceValue!! + giftCardAmount
        } else {
            // 产品金额 ≤  礼品卡使用金额
            productAmount <= giftCardAmount
        }
    }

    // Compares the whole order against points plus all ticket money, wallet included. With the
    // numbers above, 100 <= 30 + 70 is true, so this check passes where the gift-card check fails.
    private fun ctripPointAndWalletFullPay(isOpenCtripPoint: Boolean = true): Boolean {
        return if (isOpenCtripPoint) {
            // 订单金额 ≤  携程积分抵扣金额 + 礼品卡使用金额（含微钱包）
            giftCardModel!!.orderAmount <= giftCardModel?.ctripPointDeductionAmount?.priceValue!! + giftCardModel?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee!!
        } else {
            // 订单金额 ≤  礼品卡使用金额（含微钱包）
            giftCardModel!!.orderAmount <= giftCardModel?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee!!
        }
    }

    // A null argument counts as false, so both checks then leave out the point amount.
    fun isFullPay(isOpenCtripPoint: Boolean?): Boolean {
        return ctripPointAndGiftCardFullPay(isOpenCtripPoint ?: false) || ctripPointAndWalletFullPay(isOpenCtripPoint ?: false)
    }

    // 等于（礼品卡使用金额 - 微钱包扣除部分金额）
    private val giftCardAmount: Long
        get() = giftCardModel?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee!! - giftCardModel?.giftCardViewPageModel?.walletMoneyOfUsedWithoutServiceFee!!

    // With no attached activity, only callback runs and the computed ticket amounts are never
    // written back. On confirm, confirmDeduction must run before submit so the page model holds
    // the new amounts when it is sent.
    private fun showDialog(list: MutableList<IntegralInfoModel>) {
        if (isAttached) {
            val payIntegralView = PayIntegralDialogView(attached!!)
            payIntegralView.setContent(getDialogModel(list))
            AlertUtils.showCustomDialog(attached,
                "",
                payIntegralView,
                ViewUtil.dp2px(FoundationContextHolder.context, 24),
                PayResourcesUtil.getString(R.string.payV2_deduction_confirm),
                PayResourcesUtil.getString(R.string.payV2_deduction_unselect_wallet),
                {
                    confirmDeduction()
                    updateSelectPayData(true)
                    paySubmitPresenter?.submit()
                    PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_continue_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                },
                {
                    clearGiftCardData()
                    updateSelectPayData(false)
                    PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_giveup_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                }, title, false)
            PayLogUtil.logTrace("c_pay_ctrippoint_wallet_choose_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        } else {
            callback()
        }
    }

    private val title: String
        get() {
            // The format string takes the point name as its single argument.
            return String.format(PayResourcesUtil.getString(R.string.payV2_deduction_title), ctripPointName)
        }

    private val ctripPointName: String?
        get() = if (giftCardModel?.ctripPointBrandName.isNullOrBlank()) {
            PayResourcesUtil.getString(R.string.payV2_ctrip_point_name)
        } else {
            giftCardModel!!.ctripPointBrandName
        }

    // Confirming builds a new PayInfoModel whose type is 2_097_153, which is 2_097_152 plus 1. Any
    // other bits of the current selection are dropped. Giving up edits the current model instead,
    // or a new one if there is none.
    private fun updateSelectPayData(isConfirm: Boolean) {
        callback()
        var changedPayInfoModel: PayInfoModel?
        if (isConfirm) {
            changedPayInfoModel = PayInfoModel()
            changedPayInfoModel.selectPayType = 2_097_153
        } else {
            changedPayInfoModel = UpdateSelectPayDataObservable.currentPayInfoModel
            if (changedPayInfoModel == null) {
                changedPayInfoModel = PayInfoModel()
            }
            // Clears the 1 flag if present, then sets 2_097_152, which stays set if it already
            // was.
            if (PaymentType.containPayType(changedPayInfoModel.selectPayType, 1)) {
                changedPayInfoModel.selectPayType = changedPayInfoModel.selectPayType - 1
            }
            changedPayInfoModel.selectPayType = changedPayInfoModel.selectPayType or 2_097_152
        }
        UpdateSelectPayDataObservable.event = "TRIP_POINT_OPEN"
        UpdateSelectPayDataObservable.updateSelectPayData(changedPayInfoModel)
        PayLogUtil.payLogDevTrace("o_pay_ctrippoint_open_send")
    }

    // Each selected ticket is deselected and cancelled. Then the still-to-pay amount goes back to
    // the full order amount, and both used amounts become zero.
    private fun clearGiftCardData() {
        val tempList = giftCardModel?.giftCardViewPageModel?.travelTicketList
        if (null != tempList) {
            for (item in tempList) {
                if (item.mIsSelected) {
                    item.mIsSelected = false
                    item.cancelPay()
                }
            }
        }

        giftCardModel?.giftCardViewPageModel?.stillNeedToPay?.priceValue = giftCardModel?.orderAmount ?: 0L
        giftCardModel?.giftCardViewPageModel?.walletMoneyOfUsedWithoutServiceFee = 0L
        giftCardModel?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee = 0L
    }

    private fun getDialogModel(list: MutableList<IntegralInfoModel>): PayIntegralDialogModel {
        return PayIntegralDialogModel(list, deductedTotalAmount, deliveryCostText)
    }

    private val deliveryCostText: String
        get() = if (hasDeductionDeliveryCost) {
            var deliveryCostString = PayAmountUtils.toDecimalStringWithRMB(deliveryCost)
            String.format(PayResourcesUtil.getString(R.string.payV2_deduction_fullPay_tip), ctripPointName, deliveryCostString)
        } else {
            ""
        }
    // 等于（订单实付金额 - 配送费）
    private val productAmount get() = giftCardModel?.orderAmount!! - deliveryCost

    private val deliveryCost: Long
        get() = if (giftCardModel!!.isHasDeliveryCost()) {
            giftCardModel.invoiceDeliveryFee.priceValue
        } else {
            0L
        }

    // 等于（计算抵扣级积分后所使用的账户余额）
    private fun getActualAmount(): Long {
        // 如果微钱包 + 积分引流，需要发票邮寄费，剩余的钱不够的情况下，金额使用抵扣发票邮寄费后的金额
        return if (hasDeductionDeliveryCost) {
            // This is the amount the selected tickets must cover once points are applied. The
            // delivery fee is taken out only when the flag is set.
            productAmount - giftCardModel!!.ctripPointDeductionAmount.priceValue
        } else {
            giftCardModel!!.orderAmount - giftCardModel.ctripPointDeductionAmount.priceValue
        }
    }

    // 需要抵扣的总金额
    private val deductedTotalAmount: Long
        get() {
            // The dialog shows this total, and confirmDeduction derives the still-to-pay amount
            // from it, so both use the same base.
            return if (hasDeductionDeliveryCost) {
                productAmount
            } else {
                giftCardModel!!.orderAmount
            }
        }

    // Nothing is written when the cached list is null or empty. The tickets in the cached list are
    // the same objects as in the page model, so the selection and usePaymentPrice changes are
    // already on them. Here the sorted list and the amounts are stored.
    private fun confirmDeduction() {
        val giftCardModel = giftCardModel
        val pageModel = giftCardModel?.giftCardViewPageModel
        val list = travelTicketList
        // The local copies let the null checks smart-cast before the writes.
        if (!CommonUtil.isListEmpty(list) && giftCardModel != null && pageModel != null) {
            pageModel.travelTicketList = list!!
            pageModel.walletMoneyOfUsedWithoutServiceFee = walletMoneyOfUsed
            // With order 100, points 30 and delivery 10, this gives 60 for tickets when the
            // delivery fee is deducted and 70 when it is not; the still-to-pay is 30 either way,
            // which equals the points amount.
            pageModel.travelMoneyOfUsedWithoutServiceFee = getActualAmount()
            pageModel.stillNeedToPay.priceValue =
                    deductedTotalAmount - pageModel.travelMoneyOfUsedWithoutServiceFee
        }
    }

    // Returns null when there are no tickets or none are selected, and then calculate shows no
    // dialog. Example: 70 remains, and selected ticket A has 50 available and B has 40. A takes
    // 50, leaving 20, and B takes 20, leaving 0. A third selected ticket C is then deselected and
    // shown with 0.
    private fun calculateAdjustmentAmountList(): MutableList<IntegralInfoModel>? {
        val list = giftCardModel?.giftCardViewPageModel?.travelTicketList?.toMutableList()
        val resultList = mutableListOf<IntegralInfoModel>()
        if (null == list || CommonUtil.isListEmpty(list)) {
            return null
        }
        var actualAmount = getActualAmount()
        travelTicketList = list as ArrayList<TravelTicketPaymentModel>
        if (list.size > 1) {
            // Sorting sets which ticket is used first. toMutableList makes a new list, so the page
            // model's order stays as it was until confirm.
            list.sortBy { it.sortId }
        }
        for (item in list) {
            calculateAdjustmentAmount(item, actualAmount)?.let {
                resultList.add(it.first)
                actualAmount = it.second
                // walletMoneyOfUsed stays at the 0 set by clear when the W ticket is not selected.
                if (item.ticketType == TravelTicketTypeEnum.W) {
                    walletMoneyOfUsed = item.usePaymentPrice.priceValue
                }
            }
        }
        if (!CommonUtil.isListEmpty(resultList)) {
            // The point amount goes first in the dialog list, ahead of the ticket lines.
            resultList.add(
                0,
                getIntegralInfoModel(giftCardModel?.ctripPointDeductionAmount?.priceValue, ctripPointName)
            )
            return resultList
        }
        return null
    }

    // 计算每一项调整的金额，及调整后的剩余的需要抵扣的金额
    private fun calculateAdjustmentAmount(
        item: TravelTicketPaymentModel?,
        actualAmount: Long
    ): Pair<IntegralInfoModel, Long>? {
        // Unselected or null items give null, so they add no dialog line and leave the remaining
        // amount unchanged.
        if (null != item && item.mIsSelected) {
            // Once earlier tickets have covered everything, this ticket is deselected and
            // cancelled but still listed with 0.
            if (actualAmount == 0L) {
                item.mIsSelected = false
                item.cancelPay()
                return Pair(getIntegralInfoModel(0, item.fullPayDialogName), actualAmount)
            } else {
                // When the ticket can cover the whole remainder, it uses exactly that amount and
                // nothing remains.
                if (item.availableAmount.priceValue - actualAmount >= 0) {
                    item.usePaymentPrice.priceValue = actualAmount
                    return Pair(
                        getIntegralInfoModel(
                            item.usePaymentPrice.priceValue,
                            item.fullPayDialogName
                        ), 0L
                    )
                } else {
                    // Otherwise the ticket uses all it has, and the shortfall passes to the next
                    // ticket.
                    item.usePaymentPrice.priceValue = item.availableAmount.priceValue
                    val surplusAmount = actualAmount - item.usePaymentPrice.priceValue
                    return Pair(
                        getIntegralInfoModel(item.usePaymentPrice.priceValue, item.fullPayDialogName),
                        surplusAmount
                    )
                }
            }
        }
        return null
    }

    private fun getIntegralInfoModel(
        amount: Long?,
        name: String? = ""
    ): IntegralInfoModel {
        // A null amount becomes 0 and a null name becomes "", so every dialog line has values.
        val infoModel = IntegralInfoModel()
        infoModel.amount = amount ?: 0
        infoModel.name = name ?: ""
        return infoModel
    }
}
