/*
 * Works out discount choices for one payment type from the cached payment state. It picks a
 * default discount after taking trip-point deductions and used points off the amount still owed.
 * It builds the full discount list for the type through DiscountUtils. When a wallet, points or
 * trip points are in use, it re-marks items as unavailable if the reduced amount no longer meets
 * their minimum. getPayTypeDiscountList is the only writer of the three list fields, so they stay
 * null until it runs.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import java.text.DecimalFormat

class DefaultDiscountPresenter2(val cacheBean: PaymentCacheBean,
                                val payTypeModel: PayTypeModel) {

    /**
     * Filled only by getPayTypeDiscountList from the triple DiscountUtils returns; read afterwards
     * by callers.
     */
    var discount: ArrayList<PayDiscountInfo>? = null
    var allDiscount: ArrayList<PayDiscountInfo>? = null
    var discountItemModel: ArrayList<PayDiscountItemModel>? = null

    /**
     * With 10000 still owed, points switched on, 500 used points and tripOpen false, the price
     * passed on is 9500; tripOpen null or false skips the trip deduction.
     */
    fun getDefaultPayTypeDiscount(tripOpen: Boolean? = false): PayDiscountInfo? {

        var price = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        if (tripOpen == true) {
            price -= PayAmountUtils.formatY2F(cacheBean.payTripPointInfo?.infoModelV2?.deductionAmount)
        }
        val payPointOpen = payTypeModel.payInfoModel?.selectCardModel?.pointInfo?.switchChecked ?: false
        if (payPointOpen) {
            price -= cacheBean.usedPointAmount
        }
        // payInfoModel must be non-null here, since the !! throws otherwise.
        return DiscountUtils.getPayTypeListDiscount(cacheBean?.discountCacheModel?.discountModelList, price, payTypeModel.payInfoModel!!)
    }

    fun getDefaultAvailableDiscount(discountStatusInfoList: ArrayList<DiscountStatusInfo>?): PayDiscountInfo? {
        return DiscountUtils.getPayTypeFirstDiscount(cacheBean?.discountCacheModel?.discountModelList, discountStatusInfoList)
    }

    fun getPayTypeDiscountList(): ArrayList<PayDiscountItemModel>? {
        // The list is built against the full main order amount; filterDiscount then rechecks
        // availability against the smaller amount still owed.
        val price = cacheBean.orderInfoModel.mainOrderAmount.priceValue
        val data = DiscountUtils.getPayTypeDiscount(cacheBean?.discountCacheModel?.discountModelList, price, cacheBean, payTypeModel.payInfoModel)
        allDiscount = data.first
        discount = data.second
        discountItemModel = data.third
        // Must run after discountItemModel is assigned, because the filter edits those items in
        // place.
        uesdWallet()
        return discountItemModel
    }

    fun getAvailableDiscountList(discountStatusInfoList: ArrayList<DiscountStatusInfo>?): ArrayList<PayDiscountInfo>? {
        val price = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        // Yields null when the cached list or the result is not an ArrayList.
        return DiscountUtils.getNewCardDiscount(cacheBean?.discountCacheModel?.discountInfoList as? ArrayList<PayDiscountInfo>, price, discountStatusInfoList) as? ArrayList<PayDiscountInfo>
    }

    private fun uesdWallet() {
        // The filter runs only when some deduction lowers what is owed; otherwise availability
        // stays as DiscountUtils set it.
        if (PayUtil.isUsedWallet(cacheBean) || payTypeModel.payInfoModel?.selectCardModel?.pointInfo?.switchChecked == true|| cacheBean.payTripPointInfo?.tripPointOpen == true) {
            filterDiscount()
        }
    }

    private fun filterDiscount() {
        val price = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        discountItemModel?.let { list ->
            for (pDiscountItemModel in list) {
                // Only items with this exact status are rechecked; items with any other status
                // keep their flags and text.
                if (pDiscountItemModel.status == "000000") {
                    // The threshold is owed minus used points, for example 10000 minus 3000 gives
                    // 7000 checked against the coupon's minimum.
                    if (!PayCouponUtilV2.isCouponCanUsed(pDiscountItemModel.pDiscountInformationModel, price - cacheBean.usedPointAmount)) {
                        pDiscountItemModel.available = false
                        val text = cacheBean.getStringFromTextList("31000102-Discount-NotUse-001")
                        // A server text from the text list wins, with its {0} placeholder
                        // replaced; an empty one falls back to the local resource string, and both
                        // show the minimum amount with two decimals.
                        pDiscountItemModel.statusDesc = if (TextUtils.isEmpty(text)) {
                            java.lang.String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                                    DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(pDiscountItemModel.pDiscountInformationModel!!.availableMinAmount)))
                        } else {
                            text.replace("{0}", DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(pDiscountItemModel.pDiscountInformationModel!!.availableMinAmount)))
                        }
                    } else {
                        // Re-enables items that pass, so an earlier false is cleared on a later
                        // run.
                        pDiscountItemModel.available = true
                    }
                }
            }
        }
    }
}
