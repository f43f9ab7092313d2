/*
 * Describes the wallet balance entry in the fast-pay list from the walletInformationModel in the
 * shared FastPayCacheBean. Only the name, sub description and cycle-deduct flag read that model;
 * the wallet never reports maintenance, an amount limit or a discount, and it fixes its brand as
 * Wallet and its select type as 1.
 */
package ctrip.android.pay.fastpay.provider.impl

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil

class FastPayWalletProvider(val mCacheBean: FastPayCacheBean) : FastPayWayProvider() {

    override fun payWayRealName(): CharSequence {
        return PayResourcesUtil.getString(R.string.pay_fast_pay_wallet_name)
    }

    /**
     * Only this provider among these files overrides this to true.
     */
    override fun isWalletProvider(): Boolean {
        return true
    }

    override fun payWayName(): CharSequence {
        val walletName = PayResourcesUtil.getString(R.string.pay_fast_pay_wallet_name)
        // The balance follows the currency symbol resource inside parentheses, with the amount
        // formatted by PayAmountUtils.toDecimalString.
        val balance = "(可用 ${PayResourcesUtil.getString(R.string.pay_rmb)}${PayAmountUtils.toDecimalString(mCacheBean.walletInformationModel.walletAmount.priceValue)})"
        val title = "$walletName$balance"
        // The span runs from walletName.length to the end, so only the parenthesised balance takes
        // the pay_text_14_666666 appearance and the name keeps the default style.
        return CharsHelper.SpanBuilder(title)
            .appearanceSpanFrom(walletName.length, title.length, R.style.pay_text_14_666666)
            .build()
    }

    override fun payWaySubDesc(): CharSequence {
        // Returns an empty string when the wallet model or its caption is missing.
        return mCacheBean?.walletInformationModel?.caption ?: ""
    }

    override fun iconURL(): String {
        return ""
    }

    override fun supportCycleDeduct(): Boolean {
        return mCacheBean?.walletInformationModel?.supportCycleDeduct ?: false
    }

    override fun payIcon(): Icon {
        return Icon(R.drawable.pay_fast_pay_wallet_icon)
    }

    /**
     * The wallet has no maintenance state, amount limit or discount, so these return false, empty
     * text and null.
     */
    override fun isMaintenance(): Boolean {
        return false
    }

    override fun maintenanceText(): CharSequence {
        return ""
    }

    override fun isLimitAmount(): Boolean {
        return false
    }

    override fun limitAmountText(): CharSequence {
        return ""
    }

    override fun provideDiscount(): PDiscountInformationModel? {
        return null
    }

    override fun getBrandID(): String {
        return "Wallet"
    }

    override fun getCardInfoId(): String {
        return ""
    }

    override fun selectPayType(): Int {
        return 1
    }
}
