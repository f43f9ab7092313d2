/*
 * Builds the pay-type entry for paying with a card that is not yet bound, or returns null when
 * either payment cache bean flags new-card binding as unsupported. buildNewCardPayData checks that
 * flag, then createNewPayTypeModelList picks an installment entry (type 7) on the home scene when
 * the display payway has installment rules, and otherwise a plain add-card entry (type 6). The
 * add-card path merges discounts that share a key and writes the result into the discount cache of
 * mCacheBean, so readers of that cache see the values from the latest build. getTitle picks text
 * by pay-type category, with local string fallbacks.
 */
package ctrip.android.pay.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.DisplayPayway
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.buildPayExtendView
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel

/**
 * 新银行卡载体
 */
class PayTypeNewCardModule(

    val payData: IPayInterceptor.Data?,
    val mCacheBean: PaymentCacheBean?,
    val isHome: Boolean = false,
    val displayPayway: DisplayPayway?
) {

    /**
     * 构建新卡数据
     */
    fun buildNewCardPayData(): PayTypeModel? {
        // Either bean flagging true is enough to hide the entry, and a null bean counts as not
        // flagged.
        return if (payData?.paymentCacheBean?.isNotSupportNewBindCard == true ||
            mCacheBean?.isNotSupportNewBindCard == true
        ) {
            //不支持新银行卡支付的场景下，不显示 新银行卡&&分期
            return null
        } else {
            createNewPayTypeModelList()
        }
    }

    fun createNewPayTypeModelList(): PayTypeModel? {
        // No entry is built without a cache bean, and the add-card path later relies on this with
        // mCacheBean!! at the discount presenter call.
        mCacheBean ?: return null
        // 首页场景，才展示分期卡，其他场景暂不展示
        return if (isHome) {
            // buildInstallmentCardModel returns null when the payway has no installment rules, so
            // the elvis falls back to the plain add-card entry.
            buildInstallmentCardModel() ?: buildAddBankViewModel()
        } else {
            buildAddBankViewModel()
        }
    }


    /**
     * 新增银行卡
     */
    private fun buildAddBankViewModel(): PayTypeModel? {
        val payTypeModel = PayTypeModel(6)
        payTypeModel.reminder = displayPayway?.reminder
        payTypeModel.originalTitle = displayPayway?.name
        payTypeModel.title = displayPayway?.name
        val payIconLogo = PayLogo()
        payIconLogo.svgResId = R.raw.pay_bind_card
        payTypeModel.payTypeLogo = payIconLogo
        // A blank display string leaves cardNo at the model's default.
        if (!mCacheBean?.bankPaymentDisplay.isNullOrBlank()) {
            payTypeModel.cardNo = mCacheBean?.bankPaymentDisplay
        }
        val payInfoModel = PayInfoModel()
        // The value 2 is paired with a card item marked isNewCard, the same value the installment
        // path passes to PayInfoModel.
        payInfoModel.selectPayType = 2
        val newCardItem = BankCardItemModel()
        newCardItem.isNewCard = true

        // When the payway carries no discount list, the item keeps the list from its own
        // displayPayway.
        newCardItem.bankCardInfo.discountStatusInfoList = displayPayway?.discountStatusInfoList ?: newCardItem.displayPayway.discountStatusInfoList
        payInfoModel.selectCardModel = newCardItem
        payTypeModel.payInfoModel = payInfoModel
        payTypeModel.payInfoModel?.clickPayType = payTypeModel.payType
        if (displayPayway != null && displayPayway.discountStatusInfoList != null) {
            // The safe cast passes null when the status list is not an ArrayList.
            val allCardDiscountList: ArrayList<PayDiscountInfo>? =
                DefaultDiscountPresenter2(mCacheBean!!, payTypeModel).getAvailableDiscountList(
                    displayPayway.discountStatusInfoList as? ArrayList<DiscountStatusInfo>
                )
            if (allCardDiscountList != null) {
                // Discount Logic For ordinary pay
                val discountInfoMap: MutableMap<String?, PayDiscountInfo> = mutableMapOf()
                // Example: keys A, B, A give one A entry with brandCatalogCode 3 and one B entry
                // whose code is unchanged; only the first item per key is kept.
                for (item in allCardDiscountList) {
                    if (discountInfoMap.containsKey(item.discountKey ?: "")) {
                        val discountInfo = discountInfoMap[item.discountKey ?: ""]
                        discountInfo?.apply {
                            // 重复的优惠只保留一份，并标记品牌类别
                            brandCatalogCode = 3
                        }
                    } else {
                        // A null key is stored and looked up under the empty string, so null-key
                        // items merge like any other key.
                        discountInfoMap[item.discountKey ?: ""] = item
                    }
                }
                // mutableMapOf keeps insertion order, so the list follows the first appearance of
                // each key.
                val discountInfoList: MutableList<PayDiscountInfo> = mutableListOf()
                for (item in discountInfoMap.values) {
                    discountInfoList.add(item)
                }
                val newCardDiscountList = payTypeModel.newCardDiscountList
                // The list is replaced in place; if the model has no list, nothing is stored on
                // it.
                newCardDiscountList?.clear()
                newCardDiscountList?.addAll(discountInfoList)
                // Only the home scene refreshes the cache's list of all new-card discounts.
                if (isHome) {
                    mCacheBean?.discountCacheModel?.newCardAllDiscountList?.clear()
                    mCacheBean?.discountCacheModel?.newCardAllDiscountList?.addAll(discountInfoList)
                }
            }
        }
        // This runs on every path and stores a reference to the model's list object, so later
        // changes to that list also show in the cache.
        mCacheBean?.discountCacheModel?.newCardDiscountList = payTypeModel.newCardDiscountList
        return payTypeModel
    }

    private fun getTitle(): String {
        // Categories 1 to 3 each try a server text key first and fall back to a local string when
        // that text is null or empty; any other category gets the new-card button text.
        return when (OrdinaryPayUtil.getPayTypeCategories(mCacheBean)) {
            1 -> {
                if (mCacheBean?.getStringFromTextList("31000101-BankCard-006")
                        .isNullOrEmpty()
                )
                    // The !! is reached only when the lookup above returned non-empty text, which
                    // requires mCacheBean to be non-null.
                    PayResourcesUtil.getString(R.string.payV2_type_newcreditcard) else mCacheBean!!.getStringFromTextList(
                    "31000101-BankCard-006"
                )
            }

            2 -> {
                if (mCacheBean?.getStringFromTextList("31000101-BankCard-005")
                        .isNullOrEmpty()
                )
                    PayResourcesUtil.getString(R.string.payV2_type_newbankcard) else mCacheBean!!.getStringFromTextList(
                    "31000101-BankCard-005"
                )
            }

            3 -> {
                if (mCacheBean?.getStringFromTextList("31000101-BankCard-004")
                        .isNullOrEmpty()
                )
                    PayResourcesUtil.getString(R.string.payV2_submit_button_newcard) else mCacheBean!!.getStringFromTextList(
                    "31000101-BankCard-004"
                )
            }

            else -> {
                PayResourcesUtil.getString(R.string.payV2_submit_button_newcard)
            }
        }
    }


    private fun buildInstallmentCardModel(): PayTypeModel? {
        // 分期付
        if (!CommonUtil.isListEmpty(displayPayway?.cardInstallmentRuleList)) {
            // If no rule matches the payway's brandId, a type-7 entry is still returned, with
            // isUnBindCardInstallment left unset and an empty brandId and maxPayLimitAmount.
            val installmentRule = displayPayway?.cardInstallmentRuleList?.find { it.brandId == displayPayway?.brandId }
            return PayTypeModel(7).apply {
                title = displayPayway?.name
                bankCode = installmentRule?.bankCode
                rule = installmentRule?.caption
                payInfoModel = PayInfoModel(
                    2,
                    BankCardItemModel().apply {
                        if (installmentRule != null) {
                            isUnBindCardInstallment = true
                        }
                        isNewCard = true
                        bankCardInfo = BankCardInfo().apply {
                            brandId = installmentRule?.brandId ?: ""
                            maxPayLimitAmount = installmentRule?.maxAmount ?: ""
                        }
                    },
                    installmentRule?.brandId
                )
                if (isHome) {
                    extendView = buildPayExtendView(payData, payInfoModel)
                }
                payInfoModel?.clickPayType = payType
                // The order amount defaults to 0 when any link in the chain is null.
                val payTypeMaxDiscount = DiscountUtils.getPayTypeMaxDiscount(
                    mCacheBean?.discountCacheModel?.discountModelList,
                    mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue?.toLong()
                        ?: 0L,
                    payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>
                )
                discountInformationModel = payTypeMaxDiscount
            }
        }
        // Reached only when the payway's installment rule list is null or empty.
        return null
    }


}
