/*
 * Turns the marketing entries held in a payment cache bean into PayTypeModel rows for a
 * payment-type picker. buildMarketData reads the entries from the cache and hands them to
 * createPayTypeModelList, which builds one type-2 model per shown entry. For each entry it splits
 * the discounts into usable and unusable ones, measured against the amount still to pay. Outside
 * the home view, entries flagged isHideChangePayway are moved into the cache bean's
 * hideDiscountList, and a type-0 row closes the list. The filter helpers mark discounts unusable
 * and give them a status text, taken either from the cache's invalidDiscount map or from a
 * minimum-amount message.
 */
package ctrip.android.pay.view

import android.text.TextUtils

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.CardDiscountUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.MarketingDisplayInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * When isHome is true, entries with isHide are skipped and the hidden-entry reordering is not
 * done; the filter helpers dereference mCacheBean with !!, so they need it set.
 */
class PayTypeMarketModule(val mCacheBean: PaymentCacheBean?, val isHome: Boolean = false) {

    fun buildMarketData(hasNewCardPay: Boolean? = false): List<PayTypeModel> {
        val discountCacheModel = mCacheBean?.discountCacheModel
        discountCacheModel?.discountInfoList
        return createPayTypeModelList(discountCacheModel?.marketingDisplayInfoList, hasNewCardPay = hasNewCardPay)
    }

    fun createPayTypeModelList(discountList: List<MarketingDisplayInfo>?, hasNewCardPay: Boolean? = false): MutableList<PayTypeModel> {
        var models: MutableList<PayTypeModel> = mutableListOf()
        var isHideChangePayway = false

        if (discountList != null && discountList.size > 0) {

            for (discountInfo in discountList) {
                // Reads as (isHome && !isHide) || !isHome, so an entry is skipped only on the home
                // view when isHide is true.
                if (isHome && !discountInfo.isHide || !isHome) {
                    val payTypeModel = PayTypeModel(2)

                    payTypeModel.discountInfoList = PayDiscountTransUtils.transDiscountItemList(mCacheBean, discountInfo.payDiscountInfos)
                    filterDiscountList(payTypeModel.discountInfoList)

                    val discount = discountInfo.payDiscountInfo

                    // A coupon goes through filterDiscount, which sets either
                    // discountInformationModel or rule but never subTitle.
                    if (discount != null && discountInfo.payDiscountInfo.category == 1) { //1:券
                        filterDiscount(payTypeModel, discount)
                    } else {
                        payTypeModel.subTitle = discount?.discountTitle ?: ""
                        payTypeModel.discountInformationModel = discount
                    }
                    // Each extra discount is tested against stillNeedToPay, or 0 when that is
                    // missing. Both lists are created lazily, so each stays null when nothing is
                    // added to it.
                    discountInfo.multiplePayDiscountInfos?.forEach {
                        if (PayCouponUtilV2.isCouponCanUsed(it, mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                                ?: 0)) {
                            if (payTypeModel.discountInformationModels == null) {
                                payTypeModel.discountInformationModels = ArrayList()
                            }
                            payTypeModel.discountInformationModels?.add(it)
                        } else {
                            if (payTypeModel.notAvailableDiscounts == null) {
                                payTypeModel.notAvailableDiscounts = ArrayList()
                            }
                            payTypeModel.notAvailableDiscounts?.add(it)
                        }
                    }
                    payTypeModel.brandId = discountInfo.brandId
                    payTypeModel.bankCode = discountInfo.bankCode
                    payTypeModel.title = discountInfo.title
                    payTypeModel.isHideChangePayway = discountInfo.isHideChangePayway
                    models.add(payTypeModel)
                }

                // The flag becomes true if any entry at all carries isHideChangePayway, which
                // turns on the reordering below.
                if (!isHome) {
                    isHideChangePayway = isHideChangePayway || discountInfo.isHideChangePayway
                }
            }
        }

        if (!isHome && isHideChangePayway) {
            // Visible entries first, hidden ones are kept in the cache bean, then the move entry
            try {
                var orderedModels = mutableListOf<PayTypeModel>()
                val visibleModels = models.filter { !it.isHideChangePayway }
                val hiddenModels = models.filter { it.isHideChangePayway }
                orderedModels.addAll(visibleModels)
                // The list is cleared first so that a repeated build does not pile up duplicates
                // of earlier hidden models.
                mCacheBean?.hideDiscountList?.clear()
                mCacheBean?.hideDiscountList?.addAll(hiddenModels)
                // For example, entries A (visible), B (hidden) and C (visible) give [A, C, type-0
                // row], and the cache holds [B].
                orderedModels.add(addMoveViewModel())
                models = orderedModels
            } catch (e: Exception) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_recommend_parse_fail")
            }
        }

        return models
    }

    /**
     * Builds a bare type-0 model with no other fields set; it serves as the closing entry after
     * the visible rows.
     */
    private fun addMoveViewModel(): PayTypeModel {
        return PayTypeModel(0)
    }

    /**
     * The first invalidDiscount whose key matches sets the status rule and returns, so the coupon
     * is not attached. Otherwise a usable coupon becomes discountInformationModel, and an unusable
     * one gets the minimum-amount text as its rule.
     */
    private fun filterDiscount(model: PayTypeModel, discountInfo: PayDiscountInfo) {
        if (mCacheBean!!.invalidDiscount.size != 0) {
            mCacheBean.invalidDiscount?.forEach {
                if (it.key == discountInfo.discountKey) {
                    model.rule = CardDiscountUtil.matchStatusDesc(it.status)
                    return
                }
            }
        }
        if (PayCouponUtilV2.isCouponCanUsed(discountInfo, mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                ?: 0)) {
            model.discountInformationModel = discountInfo
        } else {
            model.rule = discountDontNotUseDesc(discountInfo)
        }
    }

    /**
     * A template from the cache has "{0}" replaced with the amount; when it is empty, the resource
     * string is used as a format pattern instead. DecimalFormat("0.00") turns, for example, 5000
     * into "5000.00".
     */
    private fun discountDontNotUseDesc(mDiscountInformationModel: PayDiscountInfo?): String {
        var userText = mCacheBean!!.getStringFromTextList("31000102-Discount-NotUse-001")
        val statusDesc: String?
        if (TextUtils.isEmpty(userText)) {
            userText = PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip)
            statusDesc = java.lang.String.format(userText, DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(mDiscountInformationModel!!.availableMinAmount)))
        } else {
            val minAmount = DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(mDiscountInformationModel!!.availableMinAmount))
            statusDesc = userText.replace("{0}", minAmount)
        }
        return statusDesc ?: ""
    }

    /**
     * Only items with status "000000" get the amount check. Their limit is stillNeedToPay minus
     * usedPointAmount, so points already applied lower the amount a coupon is tested against.
     */
    private fun filterDiscountList(discountInfoList: ArrayList<PayDiscountItemModel>?) {
        discountInfoList?.forEach {
            if (it.status == "000000") {
                val model = it.pDiscountInformationModel
                if (!PayCouponUtilV2.isCouponCanUsed(model, (mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                        ?: 0L) - mCacheBean?.usedPointAmount!!)) {
                    it.available = false
                    var statusDesc: String? = mCacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")
                    if (TextUtils.isEmpty(statusDesc)) {
                        statusDesc = PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip)
                        statusDesc = java.lang.String.format(statusDesc, DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount)))
                        it.statusDesc = statusDesc
                    } else {
                        val minAmount = DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount))
                        statusDesc = statusDesc?.replace("{0}", minAmount)
                        it.statusDesc = statusDesc
                    }
                } else {
                    it.available = true
                }
            }
            // This runs for every item after the amount check, so a match in invalidDiscount
            // overrides availability, text and status; when several keys match, the last one wins.
            if (mCacheBean!!.invalidDiscount.size != 0) {
                mCacheBean.invalidDiscount?.forEach { invalidDiscount ->
                    if (invalidDiscount.key == it.key) {
                        it.available = false
                        it.statusDesc = CardDiscountUtil.matchStatusDesc(invalidDiscount.status)
                        it.status = invalidDiscount.status
                    }
                }
            }
        }
    }
}
