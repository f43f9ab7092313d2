/*
 * Defines the contract each fast-pay payment way implements so one list can show it: subclasses
 * supply name, icon, maintenance and limit flags, a discount and identifiers, and getDescription
 * turns those answers into one styled subtitle. The page tag set through setPageTag is the only
 * state kept here, and subclasses read it through isHomePage to vary their text, so it should be
 * set before display values are asked for. Icon holds one of three icon forms, chosen by which
 * constructor builds it.
 */
package ctrip.android.pay.fastpay.provider

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.foundation.util.StringUtil

/**
 * 闪付支付方式Provider
 */

abstract class FastPayWayProvider {
    /**
     * 当前页面标识
     */
    protected var mPageTag = ""

    /**
     * 设置当前页面
     */
    fun setPageTag(pageTag: String) {
        mPageTag = pageTag
    }

    /**
     * 是不不是首页
     */
    fun isHomePage(): Boolean {
        // Only the exact tag "pay_quickpay" counts as the home page; the default empty tag keeps
        // this false until setPageTag is called.
        return mPageTag == "pay_quickpay"
    }

    /**
     * 获取支付方式真实名称
     */
    abstract fun payWayRealName(): CharSequence?

    /**
     * 获取支付方式名称
     */
    abstract fun payWayName(): CharSequence

    /**
     * 获取支付方式子标题
     */
    abstract fun payWaySubDesc(): CharSequence

    /**
     * 获取ICON
     */
    abstract fun payIcon(): Icon?

    /**
     * 是否维护中
     */
    abstract fun isMaintenance(): Boolean

    /**
     * 获取维护文案
     */
    abstract fun maintenanceText(): CharSequence

    /**
     * 是否是限额
     */
    abstract fun isLimitAmount(): Boolean

    /**
     * 获取限额文案
     */
    abstract fun limitAmountText(): CharSequence

    /**
     * 提供优惠
     */
    abstract fun provideDiscount(): PDiscountInformationModel?

    /**
     * 获取描述
     */
    fun getDescription(): CharSequence? {
        // Checks run in a fixed priority: maintenance, then amount limit, then a discount with a
        // non-empty title, then the wallet case, then the plain subtitle; the first match wins, so
        // a provider under maintenance never shows its discount.
        if (isMaintenance()) {
            val text = maintenanceText()
            return CharsHelper
                .SpanBuilder(text)
                .appearanceSpanFrom(0, text.length, R.style.pay_text_13_999999)
                .build()
        }
        if (isLimitAmount()) {
            val text = limitAmountText()
            return CharsHelper
                .SpanBuilder(text)
                .appearanceSpanFrom(0, text.length, R.style.pay_text_13_999999)
                .build()
        }
        // A discount whose title is null or empty falls through to the subtitle branches, and
        // provideDiscount is called again for each check here.
        if (provideDiscount() != null && !StringUtil.emptyOrNull(provideDiscount()?.discountTitle)) {
            val sb = provideDiscount()?.discountTitle ?: ""
            return CharsHelper
                .SpanBuilder(sb)
                .appearanceSpanFrom(0, sb.length, R.style.pay_text_11_FF7700)
                .build()
        }

        // Wallet providers show their subtitle in the grey 13 style, while all others reach the
        // orange 11 style also used for discount titles.
        if (isWalletProvider()) {
            val text = payWaySubDesc()
            return CharsHelper
                .SpanBuilder(text)
                .appearanceSpanFrom(0, text.length, R.style.pay_text_13_999999)
                .build()
        }

        val text = payWaySubDesc()
        return CharsHelper
            .SpanBuilder(text)
            .appearanceSpanFrom(0, text.length, R.style.pay_text_11_FF7700)
            .build()
    }

    // 获取icon_url
    abstract fun iconURL(): String

    // 是否是钱包
    open fun isWalletProvider(): Boolean {
        return false
    }

    // 使用的selectedPayType
    abstract fun selectPayType(): Int

    // 获取ID
    abstract fun getCardInfoId(): String?

    // 获取BrandID
    abstract fun getBrandID(): String?

    // 是否支持循环扣款
    open fun supportCycleDeduct(): Boolean {
        return false
    }

    /**
     * Holds one icon form: a resource ID, a color plus SVG pair, or a bank code; fields the chosen
     * constructor does not set stay 0 or empty.
     */
    class Icon {
        val resourceID: Int
        val colorID: Int
        val svgID: Int
        private val bankCodeLocal: String
        var cardBitmap = 0

        constructor(resourceID: Int) {
            this.resourceID = resourceID
            colorID = 0
            svgID = 0
            bankCodeLocal = ""
        }

        constructor(colorID: Int, svgID: Int) {
            resourceID = 0
            this.colorID = colorID
            this.svgID = svgID
            bankCodeLocal = ""
        }

        /**
         * cardBitmap defaults to 0, so no flag bits are set unless the caller passes them.
         */
        constructor(bankCode: String, cardBitmap: Int = 0) {
            resourceID = 0
            colorID = 0
            svgID = 0
            bankCodeLocal = bankCode
            this.cardBitmap = cardBitmap
        }

        /**
         * For example cardBitmap 0x101 has bit 0x100 set and gives "FLASH_TRAVEL", while 0x001
         * returns the stored bank code.
         */
        fun getBankCode(): String {
            // 卡位图带有 FLASH_TRAVEL 标志位时返回固定银行码
            return if (0x100 and cardBitmap == 0x100) {
                "FLASH_TRAVEL"
            } else bankCodeLocal
        }
    }
}
