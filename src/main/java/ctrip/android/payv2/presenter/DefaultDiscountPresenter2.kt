/*
 * Works out which discounts apply to one payment type, using amounts from the shared
 * PaymentCacheBean. getDefaultPayTypeDiscount and getAvailableDiscountList pick from the cache's
 * discount lists against the amount still to pay. getPayTypeDiscountList computes the full,
 * applicable and display lists from the main order amount and stores them in the three fields. It
 * may then re-check each display item against the amount left after points. The fields stay null
 * until getPayTypeDiscountList has run.
 */
package ctrip.android.payv2.presenter

import android.text.TextUtils

import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel

import java.text.DecimalFormat

class DefaultDiscountPresenter2(val cacheBean: PaymentCacheBean, val payTypeModel: PayTypeModel) {
    var discountItemModel: ArrayList<PayDiscountItemModel>? = null
    var allDiscount: ArrayList<PayDiscountInfo>? = null
    var discount: ArrayList<PayDiscountInfo>? = null

    fun getDefaultPayTypeDiscount(tripOpen: Boolean? = false): PayDiscountInfo? {
        // Starts from the remaining amount, subtracts the trip-point deduction (converted by
        // formatY2F) when tripOpen is true, and subtracts the used point amount when the card's
        // point switch is on. Example: 10000 remaining, a converted deduction of 2000 and 500 in
        // points leave 7500. payInfoModel must be non-null, or the !! throws.
        var priceValue = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        if (tripOpen == true) {
            priceValue -= PayAmountUtils.formatY2F(cacheBean.payTripPointInfo?.infoModelV2?.deductionAmount)
        }
        val usedPoint = payTypeModel.payInfoModel?.selectCardModel?.pointInfo?.switchChecked
                ?: false
        if (usedPoint) {
            priceValue -= cacheBean.usedPointAmount
        }
        return DiscountUtils.getPayTypeListDiscount(cacheBean.discountCacheModel?.discountModelList, priceValue, payTypeModel.payInfoModel!!)
    }

    fun getDefaultAvailableDiscount(discountStatusInfoList: ArrayList<DiscountStatusInfo>?): PayDiscountInfo? {
        return DiscountUtils.getPayTypeFirstDiscount(cacheBean.discountCacheModel?.discountModelList, discountStatusInfoList)
    }

    fun getPayTypeDiscountList(): ArrayList<PayDiscountItemModel>? {
        val priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue
        val result=DiscountUtils.getPayTypeDiscount(cacheBean.discountCacheModel?.discountModelList, priceValue, cacheBean,payTypeModel.payInfoModel)
        allDiscount = result.first
        discount = result.second
        discountItemModel = result.third
        uesdWallet()
        return discountItemModel
    }

    fun getAvailableDiscountList(discountStatusInfoList: ArrayList<DiscountStatusInfo>?): ArrayList<PayDiscountInfo>? {
        val priceValue = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        return DiscountUtils.getNewCardDiscount(cacheBean.discountCacheModel?.discountInfoList as? ArrayList<PayDiscountInfo>, priceValue, discountStatusInfoList) as? ArrayList<PayDiscountInfo>
    }

    private fun uesdWallet() {
        // Filtering runs when a wallet is used. Otherwise it runs only if the card's point switch
        // or trip-point is on; with none of these, the lists stay as DiscountUtils returned them.
        if (!PayUtil.isUsedWallet(cacheBean)) {
            val useCTripPoint =
                    payTypeModel.payInfoModel?.selectCardModel?.pointInfo?.switchChecked ?: false
            if (!useCTripPoint && cacheBean.payTripPointInfo?.tripPointOpen != true) return
        }
        filterDiscount()
    }

    private fun filterDiscount() {
        val priceValue = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        // Only items with status "000000" are re-checked. Each becomes available if the coupon
        // still applies to the remaining amount minus used points. Otherwise it is marked
        // unavailable, with a text showing its minimum amount to two decimals. That text comes
        // from the cached text with {0} replaced or, if the cached text is empty, from the string
        // resource.
        discountItemModel?.forEach { payDiscount ->
            if (payDiscount.status == "000000") {
                if (PayCouponUtilV2.isCouponCanUsed(payDiscount.pDiscountInformationModel, priceValue - cacheBean.usedPointAmount)) {
                    payDiscount.available = true
                } else {
                    payDiscount.available = false
                    val infoText = cacheBean.getStringFromTextList("31000102-Discount-NotUse-001") ?: ""
                    if (TextUtils.isEmpty(infoText)) {
                        payDiscount.statusDesc = java.lang.String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                                DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(payDiscount.pDiscountInformationModel!!.availableMinAmount)))
                    } else {
                        payDiscount.statusDesc = infoText.replace("{0}", DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(payDiscount.pDiscountInformationModel!!.availableMinAmount)))
                    }
                }
            }
        }
    }
}
