/*
 * Adapts one bound card model and the fast-pay cache into a CardProvider for display and
 * selection. Two amount checks drive most behaviour: the main order amount is compared with the
 * card's limit amount, and FastPayUtils also checks it against the card's balance using
 * cardBitmap. isLimitAmount joins both checks, provideDiscount returns no discount when either
 * fails, and limitAmountText picks the message for the first check that fails. Labels and the icon
 * come from cardType, cardBitmap and bankcode.
 */
package ctrip.android.pay.fastpay.provider.impl

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.CardProvider
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil

class FastPayCardProviderImpl(
    val bankInfo: BindCardInformationModel,
    val mCacheBean: FastPayCacheBean
) : CardProvider() {
    
    override fun getCardInfoId(): String = bankInfo.sCardInfoId
    
    override fun payWayRealName(): String = bankInfo.cardBankName
    
    /**
     * True when either check fails. Both checks read the same main order amount priceValue, so a
     * change to the order amount affects both at once.
     */
    override fun isLimitAmount(): Boolean =
        FastPayUtils.isAmountLimit(mCacheBean.orderInfoModel.mainOrderAmount.priceValue,
            bankInfo.limitAmount.priceValue) || FastPayUtils.isFlashCardBalanceNotEnough(
            bankInfo.cardBitmap, bankInfo.balance.priceValue,
            mCacheBean.orderInfoModel.mainOrderAmount.priceValue
        )
    
    override fun supportCycleDeduct(): Boolean = bankInfo.supportCycleDeduct
    
    /**
     * A card that fails an amount check offers no discount. Otherwise the card's
     * supportedDiscountKeys string, wrapped in CharsSplitter, is matched against the cache's
     * discount list.
     */
    override fun provideDiscount(): PDiscountInformationModel? {
        if (isLimitAmount()) {
            return null
        }
        return FastPayDiscountHelper.getPrimaryDiscount(
            mCacheBean.discountInfoList,
            CharsSplitter(bankInfo.supportedDiscountKeys), mCacheBean
        )
    }
    
    override fun iconURL(): String = mCacheBean.icoResourceUrl
    
    override fun getCardModel(): BindCardInformationModel = bankInfo
    
    override fun getCardTypeName(): String {
        // Bit 8 of cardBitmap set: no card type label is shown
        return if (bankInfo.cardBitmap and (1 shl 8) != 0) {
            ""
        } else {
            // Only cardType 1 (credit) and 2 (debit) get a label, and any other value gives an
            // empty string. For example, cardBitmap 256 gives an empty label even when cardType is
            // 1.
            if (bankInfo.cardType == 1) {
                PayResourcesUtil.getString(R.string.pay_credit_card)
            } else if (bankInfo.cardType == 2) {
                PayResourcesUtil.getString(R.string.pay_debit_card)
            } else {
                ""
            }
        }
    }
    
    override fun payWayName(): CharSequence = FastPayOperateUtil.getCardText(bankInfo)
    
    override fun payWaySubDesc(): CharSequence = ""
    
    /**
     * A null bankcode becomes an empty string. cardBitmap is passed as well, so the icon can vary
     * by card flags.
     */
    override fun payIcon(): FastPayWayProvider.Icon = FastPayWayProvider.Icon(bankInfo.bankcode?:"", bankInfo.cardBitmap)
    
    override fun maintenanceText(): CharSequence = ""
    
    override fun limitAmountText(): CharSequence {
        // The limit check runs before the balance check, so when both fail only the limit text
        // appears. When neither fails, the empty tip is still wrapped in a styled span.
        val tip = when {
            FastPayUtils.isAmountLimit(mCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                bankInfo.limitAmount.priceValue) -> {
                FastPayOperateUtil.jointCommonLimitAmountText(mCacheBean, isHomePage(), bankInfo.limitAmount.priceValue)
            }
            FastPayUtils.isFlashCardBalanceNotEnough(bankInfo.cardBitmap, bankInfo.balance.priceValue,
                mCacheBean.orderInfoModel.mainOrderAmount.priceValue) -> {
                // Home page and other pages use different string resources for the same balance
                // case.
                if (isHomePage()) PayResourcesUtil.getString(R.string.pay_foundation_balance_not_enough_change_pay_type) else PayResourcesUtil.getString(
                    R.string.pay_foundation_balance_not_enough)
            }
            else -> ""
        }
        return CharsHelper.MultiSpanBuilder()
            .appendAppearance(tip, R.style.pay_text_12_384A5E)
            .build()
    }
    
    override fun getBrandID(): String = bankInfo.brandID
    
    /**
     * Cards are never reported as under maintenance, which matches the empty maintenanceText.
     */
    override fun isMaintenance(): Boolean = false
    
    override fun selectPayType(): Int = 2
}
