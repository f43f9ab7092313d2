/*
 * Turns the cached marketing display entries into PayTypeModel rows for a payment-method list,
 * attaching discounts and marking the ones that cannot be used. buildMarketData reads the cached
 * list and hands it to createPayTypeModelList. For each entry, that method converts its discount
 * items, checks them in filterDiscountList and sorts its multiple discounts into usable and
 * unusable lists. When not on the home view and some entry has isHideChangePayway set, those rows
 * move into the cache bean's hideDiscountList and a type-0 row ends the list. Every check reads
 * the shared mCacheBean, which the private helpers dereference with !!.
 */
package ctrip.android.payv2.view

import android.text.TextUtils
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.CardDiscountUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.http.model.MarketingDisplayInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import java.text.DecimalFormat

class PayTypeMarketModule(val mCacheBean: PaymentCacheBean?, val isHome: Boolean = false) {

    /**
     * Returns an empty list when the cache or its discount model is null, because the display list
     * is then null and no entry is visited.
     */
    fun buildMarketData(hasNewCardPay: Boolean? = false): MutableList<PayTypeModel> {
        var mList = mCacheBean?.discountCacheModel?.discountInfoList
        val cacheModel = mCacheBean?.discountCacheModel
        return createPayTypeModelList(cacheModel?.marketingDisplayInfoList, hasNewCardPay)
    }

    fun createPayTypeModelList(discountList: List<MarketingDisplayInfo>?, hasNewCardPay: Boolean? = false): MutableList<PayTypeModel> {
        val mList: MutableList<PayTypeModel> = mutableListOf()

        // Once any entry sets it to true, no later entry resets it. It is only updated when isHome
        // is false.
        var hide_change_way: Boolean = false

        discountList?.forEach {
            // Operator precedence makes this (isHome && !isHide) || !isHome: on home, hidden
            // entries are skipped, and elsewhere every entry becomes a row.
            if (isHome && !it.isHide || !isHome) {
                val mPayTypeModel = PayTypeModel(2)
                mPayTypeModel.discountInfoList = PayDiscountTransUtils.transDiscountItemList(mCacheBean, it.payDiscountInfos)
                filterDiscountList(mPayTypeModel.discountInfoList)
                val payDiscountInfo = it.payDiscountInfo
                val category = payDiscountInfo?.category

                when {
                    payDiscountInfo != null && category != null -> {
                        when (category) {
                            // Category 1 goes through filterDiscount, which sets either a rule
                            // text or the discount model but never subTitle. Other categories and
                            // a missing category show the discount title, or "" when it is null.
                            1 -> filterDiscount(mPayTypeModel, payDiscountInfo)
                            else -> {
                                (payDiscountInfo.discountTitle ?: "").also { mPayTypeModel.subTitle = it }
                                mPayTypeModel.discountInformationModel = payDiscountInfo
                            }
                        }
                    }

                    else -> {
                        mPayTypeModel.subTitle = it.payDiscountInfo?.discountTitle ?: ""
                        mPayTypeModel.discountInformationModel = payDiscountInfo
                    }
                }
                it.multiplePayDiscountInfos?.forEach {
                    // Each extra discount is checked against the still-to-pay price, or 0 when any
                    // link in that chain is null. Both target lists are created lazily, so a list
                    // stays null when nothing lands in it.
                    if (!PayCouponUtilV2.isCouponCanUsed(it, mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0)) {
                        if (mPayTypeModel.notAvailableDiscounts == null) {
                            mPayTypeModel.notAvailableDiscounts = ArrayList()
                        }
                        mPayTypeModel.notAvailableDiscounts?.add(it)
                    } else {
                        if (mPayTypeModel.discountInformationModels == null) {
                            mPayTypeModel.discountInformationModels = ArrayList()
                        }
                        mPayTypeModel.discountInformationModels?.add(it)
                    }
                }

                mPayTypeModel.brandId = it.brandId
                mPayTypeModel.bankCode = it.bankCode
                mPayTypeModel.title = it.title
                mPayTypeModel.setHideChangePayway(it.isHideChangePayway)

                mList.add(mPayTypeModel)
            }
            if (!isHome && !hide_change_way) {
                hide_change_way = it.isHideChangePayway
            }

        }
        // Example: rows A (false), B (true), C (false) return A, C and then the type-0 row, while
        // B replaces whatever hideDiscountList held. If anything throws, the failure is logged and
        // the unsplit list is returned.
        if (!isHome && hide_change_way) {
            return try {
                var result_list: ArrayList<PayTypeModel> = ArrayList()
                val mList_not_move = mList.filter { it.isHideChangePayway == false }
                val mList_only_move = mList.filter { it.isHideChangePayway == true }
                result_list.addAll(mList_not_move)
                mCacheBean?.hideDiscountList?.clear()
                mCacheBean?.hideDiscountList?.addAll(mList_only_move)
                result_list.add(addMoveViewModel())
                // 兜底，防止出问题
                result_list
            } catch (e: Exception) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_recommend_parse_fail")
                mList
            }
        }
        return mList
    }

    private fun addMoveViewModel(): PayTypeModel {
        return PayTypeModel(0)
    }

    /**
     * A key match in invalidDiscount wins. The rule takes that entry's status text and the method
     * returns before the amount check, so discountInformationModel is not set here.
     */
    private fun filterDiscount(mPayTypeModel: PayTypeModel, it: PayDiscountInfo) {

//     是不是不可用
        if (mCacheBean!!.invalidDiscount.isNotEmpty()) {
            mCacheBean.invalidDiscount.forEach { mInvalid ->
                if (mInvalid.key == it.discountKey) {
                    mPayTypeModel.rule = CardDiscountUtil.matchStatusDesc(mInvalid.status)
                    return
                }
            }
        }

        if (!PayCouponUtilV2.isCouponCanUsed(it, mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                ?: 0)) {
            mPayTypeModel.rule = discountDontNotUseDesc(it)
        } else {
            mPayTypeModel.discountInformationModel = it
        }
    }

    /**
     * The configured text has {0} replaced by the minimum amount, formatted to two decimals. When
     * that text is null or empty, the resource format string gets the same value instead. The
     * discount is dereferenced with !!, so callers must pass non-null.
     */
    private fun discountDontNotUseDesc(mDiscountInformationModel: PayDiscountInfo?): String {
        val canNotUsedDesc = mCacheBean!!.getStringFromTextList("31000102-Discount-NotUse-001")

        return if (TextUtils.isEmpty(canNotUsedDesc)) {
            String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip), DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(mDiscountInformationModel!!.availableMinAmount)))
        } else {
            canNotUsedDesc!!.replace("{0}", DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(mDiscountInformationModel!!.availableMinAmount)))
        }
    }

    private fun filterDiscountList(discountInfoList: ArrayList<PayDiscountItemModel>?) {
        // Falls back to 0 when the cache bean, the gift card page model or its price is null.
        val payAmount = mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                ?: 0L

        discountInfoList?.forEach {
            // Only items with status "000000" get the amount check. Points already used are
            // subtracted first, so 10000 due with 2000 in points is tested against 8000.
            if (it.status == "000000") {
                if (!PayCouponUtilV2.isCouponCanUsed(it.pDiscountInformationModel, payAmount - mCacheBean?.usedPointAmount!!)) {
                    it.available = false
                    val canNotUsedDesc = mCacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")
                    if (TextUtils.isEmpty(canNotUsedDesc)) {
                        it.statusDesc = String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip), DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount)))
                    } else {
                        it.statusDesc = canNotUsedDesc?.replace("{0}", DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount)))
                    }
                } else {
                    it.available = true
                }
            }
            // This runs after the amount check, so a key match overrides available, statusDesc and
            // status for any item, even one just marked available.
            if (mCacheBean!!.invalidDiscount.isNotEmpty()) {
                mCacheBean?.invalidDiscount?.forEach { mInvalid ->
                    if (mInvalid.key == it.key) {
                        it.available = false
                        it.statusDesc = CardDiscountUtil.matchStatusDesc(mInvalid.status)
                        it.status = mInvalid.status
                    }
                }
            }
        }
    }


}
