/*
 * Holds payment state for gift cards and travel tickets and works out how much of an order the
 * tickets cover. calculateUseTravelTicketPrice takes the order total and the ticket just toggled,
 * applies or reverses that ticket against the remaining amount, then flips the selectable flag on
 * the other tickets depending on whether anything is left to pay.
 */
package ctrip.android.pay.view.giftcard

import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.utils.PriceUtil
import ctrip.android.pay.foundation.http.model.DisplayPayway
import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.business.ViewModel
import ctrip.business.handle.PriceType

class GiftCardViewPageModel : ViewModel() {
    var walletDisplayInfo: DisplayPayway? = null
    //去除服务费后的使用金额
    var travelMoneyOfUsedWithoutServiceFee : Long = 0
    //去除服务费后的使用金额
    var walletMoneyOfUsedWithoutServiceFee : Long = 0
    var isGiftCardIntegralAvailable: Boolean = false
    //是否需要进入小数点计算
    var isNeedPrecisedToJiao = true
    var travelMoneyOfTotal: PriceType = PriceType()
    var walletMoneyOfTotal: PriceType = PriceType()
    //另外需要支付
    val stillNeedToPay: PriceType = PriceType()
    var travelTicketList: ArrayList<TravelTicketPaymentModel> = ArrayList()
    /**
     * Returns the argument when the list is empty, when the formatted amount is not positive, or
     * when the ticket is selected; otherwise it returns the model picked by the re-run allocation.
     * When the formatted amount is 0, both branches are skipped and every unselected available
     * ticket is disabled.
     */
    fun calculateUseTravelTicketPrice(totalPayPrice : Long, paymentModel: TravelTicketPaymentModel?): TravelTicketPaymentModel? {
        var ticketModel =paymentModel
        if (travelTicketList.isNotEmpty())
        {
            var leastPayPrice = PriceUtil.formatPriceByDecimalDemand(totalPayPrice, isNeedPrecisedToJiao)

            if(leastPayPrice > 0 && ticketModel != null && ticketModel.mIsSelected) //勾上
            {
                leastPayPrice = ticketModel.payCommon(leastPayPrice)

            }

            else if(leastPayPrice > 0 && ticketModel != null && !ticketModel.mIsSelected) //勾上再取消，重新进行遍历
            {
                // Reverses this ticket's payment before the allocation walks the list again from
                // the remaining amount.
                ticketModel.cancelPay()
                val result =  GiftCardUtil.payFromSelelctedPaymentModel(travelTicketList,leastPayPrice, ticketModel)
                leastPayPrice = result.stillNeedPay

                ticketModel = result.model

            }
            if(leastPayPrice == 0L)
                //多余的礼品卡采用灰化并且不可点击
                makeVoucherDisable(travelTicketList)
            else
                //否则就可点击
                makeVoucherEnable(travelTicketList)
        }
        return ticketModel
    }

    /**
     * Only unselected, available tickets change; selected or unavailable ones keep their current
     * flag.
     */
    private fun makeVoucherEnable(ticketPaymentModels: ArrayList<TravelTicketPaymentModel>) {
        for(voucherItem in ticketPaymentModels)
        {
            if(voucherItem!=null){
                if(!voucherItem.mIsSelected &&
                        voucherItem.mIsAvailable)
                    voucherItem.mIsSelectable = true
            }
        }
    }

    /**
     * Same filter as makeVoucherEnable, used once nothing is left to pay.
     */
    private fun makeVoucherDisable(ticketPaymentModels: ArrayList<TravelTicketPaymentModel>) {
        for(voucherItem in ticketPaymentModels)
        {
            if(voucherItem!=null){
                if(!voucherItem.mIsSelected &&
                        voucherItem.mIsAvailable)
                    voucherItem.mIsSelectable = false
            }
        }
    }
}
