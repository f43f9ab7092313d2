/*
 * Turns the discounts cached in cacheBean into rows for the card-discount list. The showable
 * discounts are split into two groups by FastPayDiscountHelper: usable discounts of the first
 * group are attached to a leading add-card row, and each entry of the second group becomes its own
 * card row holding one discount. Every discount is checked with
 * FastPayDiscountHelper.amountSupport, and a failing one gets a not-usable hint built from its
 * minimum amount. A null cacheBean is passed on to the helpers as null lists.
 */
package ctrip.android.pay.fastpay.presenter

import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.bankcard.viewmodel.FastPayDiscountBrandModel
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.widget.FastPayCardDiscountsViews
import ctrip.android.pay.fastpay.widget.PayDiscountView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import java.text.DecimalFormat

class FastPayCardDiscountPresenter(val cacheBean: FastPayCacheBean?) {

    /**
     * The result is never empty: the add-card row always comes first, followed by one row per
     * second-group entry in that group's order.
     */
    fun buildCardDiscountViewModels(): List<FastPayCardDiscountsViews.CardDiscountViewModel> {
        val cardDiscountViewModels = mutableListOf<FastPayCardDiscountsViews.CardDiscountViewModel>()
        val discountPair = FastPayDiscountHelper.splitCardBransDiscounts(
            FastPayDiscountHelper.getAllShowDiscountList(cacheBean?.discountInfoList), cacheBean?.cardTypeDiscountKeys
        )
        val addCardViewModel = this.buildNewCardModel()
        // First-group items that fail the amount check are dropped rather than shown disabled. If
        // every item fails, discountInfos becomes an empty list; if the group is null or empty,
        // discountInfos is not assigned at all.
        discountPair.first?.takeIf { it.isNotEmpty() }?.map { discountModel ->
            val discountItemViewModel = buildDiscountItemModel(
                discountModel.discount?.discountTitle,
                getTypeName(discountModel.brandCatalogCode),
                discountModel.discount
            )
            if (discountItemViewModel.isEnable) {
                discountItemViewModel
            } else {
                null
            }
        }?.filterNotNull()?.let {
            addCardViewModel.discountInfos = it
        }

        cardDiscountViewModels.add(addCardViewModel)

        // Unlike the first group, disabled second-group entries stay in the list, with the whole
        // row marked disabled.
        discountPair.second?.takeIf { it.isNotEmpty() }?.map {
            val bankCardViewModel = buildBankCardModel()
            bankCardViewModel.title = getTitleName(it)
            bankCardViewModel.brandId = it.brandId
            val discountItemViewModel = buildDiscountItemModel(
                it.discount?.discountTitle, null, it.discount
            )
            // When the entry has no discount, buildDiscountItemModel never sets isEnable, so the
            // row takes DiscountItemViewModel's default value.
            bankCardViewModel.isEnable = discountItemViewModel.isEnable
            bankCardViewModel.discountInfos = listOf(discountItemViewModel)
            bankCardViewModel
        }?.let {
            cardDiscountViewModels.addAll(it)
        }

        return cardDiscountViewModels
    }

    /**
     * The add-card row gets a fixed title, the bind-card icon and the right-arrow image. Its
     * discounts are filled in by the caller.
     */
    private fun buildNewCardModel(): FastPayCardDiscountsViews.CardDiscountViewModel {
        val model = FastPayCardDiscountsViews.CardDiscountViewModel()
        model.title = PayResourcesUtil.getString(R.string.pay_fast_pay_bind_card)
        model.logo = PayLogo().apply {
            svgColor = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
            svgResId = R.raw.pay_bind_card
        }
        model.rightRes = PayLogo().apply {
            svgColor = PayResourcesUtil.getColor(R.color.pay_color_cccccc)
            svgResId = R.raw.pay_thirdpay_right_image
        }
        return model
    }

    /**
     * No title or brandId is set here; buildCardDiscountViewModels fills both in per entry. The
     * row uses the same icon as the add-card row but with a different tint and a different right
     * image.
     */
    private fun buildBankCardModel(): FastPayCardDiscountsViews.CardDiscountViewModel {
        val model = FastPayCardDiscountsViews.CardDiscountViewModel()
        model.logo = PayLogo().apply {
            svgColor = PayResourcesUtil.getColor(R.color.pay_color_a6bbd5)
            svgResId = R.raw.pay_bind_card
        }
        model.rightRes = PayLogo().apply {
            svgColor = PayResourcesUtil.getColor(R.color.pay_color_cccccc)
            svgResId = R.raw.pay_addbank_card
        }
        return model
    }

    /**
     * 构造折扣item模型
     */
    private fun buildDiscountItemModel(
        discountTitle: CharSequence?,
        categoryTitle: CharSequence?,
        discountModel: PDiscountInformationModel?
    ): PayDiscountView.DiscountItemViewModel {
        val discountItemViewModel = PayDiscountView.DiscountItemViewModel()
        discountItemViewModel.discountTitle = discountTitle
        discountItemViewModel.categoryTitle = categoryTitle
        // With a null model, discount, isEnable and notSupportText keep their defaults, and only
        // the two titles are set.
        discountModel?.let {
            discountItemViewModel.discount = it
            discountItemViewModel.isEnable = FastPayDiscountHelper.amountSupport(cacheBean, it)
            if (!discountItemViewModel.isEnable) {
                discountItemViewModel.notSupportText = this.discountDontNotUseDesc(it)
            }
        }
        return discountItemViewModel
    }

    // 折扣不满足时候，降权展示的字符串
    private fun discountDontNotUseDesc(discountModel: PDiscountInformationModel?): String? {

        discountModel
            ?: return null

        // A server-supplied text keyed by this id takes precedence over the local string resource.
        val resultStr: String? = cacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")

        // In both branches availableMinAmount is divided by 100 and shown with two decimals, for
        // example 1999 becomes "19.99".
        return if (resultStr.isNullOrEmpty()) {
            String.format(
                PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                DecimalFormat("0.00").format(discountModel.availableMinAmount.toDouble() / 100)
            )
        } else {
            val discountStr: String =
                DecimalFormat("0.00").format(discountModel.availableMinAmount.toDouble() / 100)
            // Every "{0}" in the server text is replaced by the formatted amount.
            resultStr.replace("{0}", discountStr)
        }
    }

    private fun getTitleName(matchBrandInfo: FastPayDiscountBrandModel): String {
        // If the lowest bit of status is set, it overrides the catalog code. For example, status 3
        // yields the pay_flash_travel title, while status 2 falls through to the when below.
        if ((matchBrandInfo.status and 1) == 1) {
            return PayResourcesUtil.getString(R.string.pay_flash_travel)
        } else {
            // For codes 1 and 2, a non-empty brandId puts bankName and a space before the card
            // type. Any other code gives an empty title.
            return when (matchBrandInfo.brandCatalogCode) {
                // 借记卡
                1 -> {
                    if (matchBrandInfo.brandId.isNullOrEmpty()) {
                        PayResourcesUtil.getString(R.string.pay_debit_card)
                    } else {
                        "${matchBrandInfo.bankName} ${PayResourcesUtil.getString(R.string.pay_debit_card)}"
                    }
                }
                // 信用卡
                2 -> {
                    if (matchBrandInfo.brandId.isNullOrEmpty()) {
                        PayResourcesUtil.getString(R.string.pay_credit_card)
                    } else {
                        "${matchBrandInfo.bankName} ${PayResourcesUtil.getString(R.string.pay_credit_card)}"
                    }
                }
                else -> ""
            }
        }
    }


    /**
     * Used for first-group rows only. Code 3 is the combined credit/debit label, and unknown codes
     * give an empty category title.
     */
    private fun getTypeName(brandCatalogCode: Int): String {
        return when (brandCatalogCode) {
            1 -> PayResourcesUtil.getString(R.string.pay_debit_card)
            2 -> PayResourcesUtil.getString(R.string.pay_credit_card)
            3 -> PayResourcesUtil.getString(R.string.pay_credit_debit_card)
            else -> ""
        }
    }

}
