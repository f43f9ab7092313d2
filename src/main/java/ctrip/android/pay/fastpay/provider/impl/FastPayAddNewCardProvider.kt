/*
 * Presents the entry for binding a new card as a fast-pay way: it has no maintenance, limit,
 * brand, card ID or icon URL, and its only varying content is discount data drawn from the cache
 * bean. Each discount query builds a new FastPayCardDiscountPresenter over mCacheBean and asks it
 * for card discount view models, so results follow the cache bean's current state rather than
 * anything stored here. provideDiscount and getDiscountLabel both go through getAvailableDiscount,
 * which looks only at the first card model, while haveAvailableDiscount scans all of them.
 */
package ctrip.android.pay.fastpay.provider.impl

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.presenter.FastPayCardDiscountPresenter
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.widget.FastPayCardDiscountsViews
import ctrip.android.pay.fastpay.widget.PayDiscountView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 添加新卡Provider
 */

class FastPayAddNewCardProvider(mCacheBean: FastPayCacheBean) : FastPayWayProvider() {
    val mCacheBean: FastPayCacheBean

    init {
        this.mCacheBean = mCacheBean
    }

    override fun payWayRealName(): CharSequence? {
        return payWayName()
    }

    override fun payWayName(): CharSequence {
        return PayResourcesUtil.getString(R.string.pay_fast_pay_bind_card)
    }

    /**
     * With an empty subtitle and no discount title, getDescription returns an empty orange-styled
     * span.
     */
    override fun payWaySubDesc(): CharSequence {
        return ""
    }

    override fun payIcon(): Icon? {
        // Uses the color-plus-SVG form of Icon, so its resourceID stays 0.
        return Icon(R.color.pay_color_0086f6, R.raw.pay_bind_card)
    }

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
        val discountViewModel: PayDiscountView.DiscountItemViewModel? = getAvailableDiscount()
        return if (discountViewModel == null) null else discountViewModel.discount
    }

    /**
     * Returns the first enabled item of the first card view model only; if the first card has
     * items [disabled, enabled A, enabled B] the result is A, and enabled items on later cards are
     * ignored. Null or empty lists give null.
     */
    fun getAvailableDiscount(): PayDiscountView.DiscountItemViewModel? {
        val discountViewModels: List<FastPayCardDiscountsViews.CardDiscountViewModel>? = getFastPayCardDiscountPresenter()?.buildCardDiscountViewModels()
        if (discountViewModels != null && discountViewModels.isNotEmpty()) {
            val itemViewModels: List<PayDiscountView.DiscountItemViewModel>? = discountViewModels.get(0).discountInfos
            if (itemViewModels != null) {
                for (itemViewModel in itemViewModels) if (itemViewModel.isEnable) {
                    return itemViewModel
                }
            }
        }
        return null
    }

    override fun getBrandID(): String? {
        return ""
    }

    override fun getCardInfoId(): String? {
        return ""
    }

    override fun iconURL(): String {
        return ""
    }

    /**
     * Returns 0, while the Alipay provider returns 128.
     */
    override fun selectPayType(): Int {
        return 0
    }

    /**
     * Unlike getAvailableDiscount, this checks every card view model and skips those with null
     * item lists, so it can be true while getAvailableDiscount returns null.
     */
    fun haveAvailableDiscount(): Boolean {
        val discountViewModels: List<FastPayCardDiscountsViews.CardDiscountViewModel>? = getFastPayCardDiscountPresenter()?.buildCardDiscountViewModels()
        if (discountViewModels != null) {
            for (cardViewModel in discountViewModels) {
                val itemViewModels: List<PayDiscountView.DiscountItemViewModel>? = cardViewModel.discountInfos
                if (itemViewModels == null) {
                    continue
                }
                for (discountViewModel in itemViewModels) if (discountViewModel.isEnable) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Comes from FastPayDiscountHelper over the cache bean, not from the presenter that the other
     * discount methods use.
     */
    fun provideDiscountList(): List<PDiscountInformationModel>? {
        return FastPayDiscountHelper.getNewCardDiscount(mCacheBean)
    }

    /**
     * A fresh presenter is created on every call and never null, so no presenter state is shared
     * between calls.
     */
    fun getFastPayCardDiscountPresenter(): FastPayCardDiscountPresenter? {
        return FastPayCardDiscountPresenter(mCacheBean)
    }

    // 是否展示优惠Tag
    fun isShowDiscountTag(): Boolean {
        // Decided from the bank-card filter over the cache bean's discountInfoList, separately
        // from the presenter view models used by getAvailableDiscount.
        return !CommonUtil.isListEmpty(FastPayDiscountHelper.filterBankCardDiscount(mCacheBean.discountInfoList))
    }

    // 获取优惠文案
    fun getDiscountLabel(): CharSequence? {
        // Uses the same first-card item as provideDiscount but returns its category title instead
        // of the discount model.
        val discountViewModel: PayDiscountView.DiscountItemViewModel? = getAvailableDiscount()
        return if (discountViewModel == null) null else discountViewModel.categoryTitle
    }
}
