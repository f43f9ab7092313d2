/*
 * Composes the submit-button label: a pay-type name followed by a currency symbol and an amount.
 * getPayTypeName tries its sources in a fixed order and the first non-blank result wins. The order
 * is own card or installment names, full-pay text, third-party titles (shown list, then hidden
 * list), the large-remittance name, then a default. getPaySubmitButtonText lays the name, symbol
 * and amount into a SpannableStringBuilder with text-appearance spans but returns toString(), a
 * plain String. Every bit test goes through isContainSelectPayType, which needs all bits of the
 * mask to be set.
 */
package ctrip.android.pay.view.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.viewholder.FullPayViewHolder
import ctrip.android.pay.view.viewmodel.PaySubmitButtonModel
import ctrip.foundation.FoundationContextHolder

/**
 * An empty result means neither the shown list nor the hidden list matched.
 */
fun getThirdPayTypeName(cacheBean: PaymentCacheBean?, selectPayType: Int): String {
    val thirdShowTypeName = getThirdName(cacheBean, cacheBean?.thirdShowList, selectPayType)
    if (!thirdShowTypeName.isNullOrEmpty()) {
        return thirdShowTypeName
    }
    // 隐藏显示的第三方处理
    return getThirdName(cacheBean, cacheBean?.thirdHideList, selectPayType)
}

private fun getThirdName(cacheBean: PaymentCacheBean?, thirdList: MutableList<PayTypeModel>? = null, selectPayType: Int): String {
    // When bit 268435456 is set, the title comes from selectPayInfo.unionPayName and the list is
    // not searched at all.
    val needBankUnionPay = PaymentType.containPayType(selectPayType, 268435456)
    var needPayTypeTitle: CharSequence? = null
    if (needBankUnionPay) {
        needPayTypeTitle = cacheBean?.selectPayInfo?.unionPayName
    } else if (thirdList != null) {
        // The first model whose own bits are all present in selectPayType wins; e.g. a selection
        // of 6 matches a model of type 4 or 2, whichever comes first. A model of explicit type 0
        // is skipped, since every selection contains mask 0.
        val payTypeModel = thirdList.find {
            var isTarget = false
            if (it.payInfoModel?.selectPayType != 0) {
                isTarget = isContainSelectPayType(selectPayType, it.payInfoModel?.selectPayType ?: 0)
            }
            isTarget
        }
        needPayTypeTitle = payTypeModel?.title
    }
    return needPayTypeTitle?.toString() ?: ""
}

private fun getSelfPayTypeName(payData: PaymentCacheBean?, buttonModel: PaySubmitButtonModel): String {
    // Bit 2 is checked before 262144 and 512, so a selection carrying several of them takes this
    // branch. Within it, the new-card flag beats the flash-card flag.
    if (isContainSelectPayType(buttonModel.selectPayType, 2)) {
        val stringId = if (buttonModel.isNewCard) {
            R.string.payV2_submit_button_newcard
        } else if (buttonModel.isFlashCard) {
            R.string.pay_flash_travel
        } else {
            R.string.payV2_submit_button_card
        }
        return PayResourcesUtil.getString(stringId)
    }
    if (isContainSelectPayType(buttonModel.selectPayType, 262144)) {
        return PayResourcesUtil.getString(R.string.payV2_submit_button_newcard)
    }
    if (isContainSelectPayType(buttonModel.selectPayType, 512)) {
        var buttonText = buttonModel.buttonDesc
        if (buttonText != null) {
            val takeSpendName = TakeSpendUtilsV2.getTakeSpendName(payData)
            // "{0}" is replaced by the name from TakeSpendUtilsV2, and "{1}" is removed entirely.
            buttonText = buttonText.replace("{0}", takeSpendName)
            buttonText = buttonText.replace("{1}", "")
            return buttonText
        }
        // A null description gives "", so getPayTypeName falls through to the full-pay,
        // third-party and remittance sources.
        return ""
    }
    return ""
}

private fun getPayTypeName(payData: PaymentCacheBean?, buttonModel: PaySubmitButtonModel): String {
    var needPayTypeTitle = getSelfPayTypeName(payData, buttonModel)
    if (needPayTypeTitle.isNotBlank()) {
        // The 512 text is already complete from buttonDesc, so no suffix is added. Other names get
        // an installment, guarantee or plain title suffix.
        if (!isContainSelectPayType(buttonModel.selectPayType, 512)) {
            needPayTypeTitle += getPayTypeText(buttonModel.isCardInstallment, buttonModel.isGurantee)
        }
        return needPayTypeTitle
    }
    var fullPayName = getFullPayText(payData)
    if (fullPayName.isNotBlank()) {
        return fullPayName
    }
    fullPayName = getThirdPayTypeName(payData, buttonModel.selectPayType)
    if (fullPayName.isNotBlank()) {
        return fullPayName
    }
    // The remittance name is used only when bit 536870912 is set; otherwise this step gives "".
    val largeRemitTitle = getLargeRemittanceText(payData?.largeRemittanceModel?.name ?: "", buttonModel.selectPayType)
    if (largeRemitTitle.isNotBlank()) {
        return largeRemitTitle
    }
    // In the last fallback the installment flag is forced to false, so only a guarantee or title
    // suffix can follow the default text.
    needPayTypeTitle = PayResourcesUtil.getString(R.string.payV2_submit_button_default)
    needPayTypeTitle += getPayTypeText(false, buttonModel.isGurantee)
    return needPayTypeTitle
}

fun getLargeRemittanceText(name: String, selectPayType: Int): String {
    if (isContainSelectPayType(selectPayType, 536870912)) {
        return name
    }
    return ""
}

fun getFullPayText(paymentCacheBean: PaymentCacheBean?): String {
    if (paymentCacheBean == null) return ""
    // Full-pay text needs both bit 2097152 in the cached selection and FullPayViewHolder reporting
    // full pay for the gift-card model and trip-point usage.
    return if (isContainSelectPayType(paymentCacheBean.selectPayInfo.selectPayType, 2097152) &&
            FullPayViewHolder(GiftCardUtil.getGiftCardModel(paymentCacheBean)).isFullPay(PayUtil.isUsedTripPoint(paymentCacheBean))) {
        PayResourcesUtil.getString(R.string.payV2_submit_button_fullPay)
    } else {
        ""
    }
}

fun getPayTypeText(isInstallment: Boolean, isGurantee: Boolean): String {
    // Installment takes precedence when both flags are true.
    return when {
        isInstallment -> PayResourcesUtil.getString(R.string.payV2_submit_button_installment)
        isGurantee -> PayResourcesUtil.getString(R.string.payV2_gurantee)
        else -> PayResourcesUtil.getString(R.string.payV2_title)
    }
}

fun getPaySubmitButtonText(paymentCacheBean: PaymentCacheBean?, paySubmitButtonModel: PaySubmitButtonModel): String {
    val payTypeName = getPayTypeName(paymentCacheBean, paySubmitButtonModel)
    val titleSpannableString = SpannableStringBuilder(payTypeName)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_16_ffffff), 0, payTypeName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // For bit 512 with either flag set, the label is the name alone, with no currency or amount.
    if (isContainSelectPayType(paySubmitButtonModel.selectPayType, 512) &&
        (paySubmitButtonModel.isTakeSpendNemo || paySubmitButtonModel.canActivateWithTakeSpend)) {
        // 不显示金额
        return titleSpannableString.toString()
    }

    // The check compares against the localized full-pay string, so the full-pay label also goes
    // without an amount.
    if (payTypeName == PayResourcesUtil.getString(R.string.payV2_submit_button_fullPay)) {
        return titleSpannableString.toString()
    }
    titleSpannableString.append(" ")

    // Each span start is read from the builder length before the append, so the span covers only
    // the newly added piece. The symbol gets the 12 style, while the name and amount get the 16
    // style.
    var startLength = titleSpannableString.length
    val currencySymbol = CharsHelper.getFormatCurrency(paySubmitButtonModel.currency)
    titleSpannableString.append(currencySymbol)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_12_ffffff), startLength, startLength + currencySymbol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    startLength = titleSpannableString.length
    val showPrice = getAmount(paySubmitButtonModel.amount)
    titleSpannableString.append(showPrice)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_16_ffffff), startLength, startLength + showPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return titleSpannableString.toString()
}

/**
 * Same layout as the model-based overload, but with the name given directly and no skip cases: a
 * space, symbol and amount are always appended.
 */
fun getPaySubmitButtonText(payTypeName: String, currency: String, amount: Long): String {
    val titleSpannableString = SpannableStringBuilder(payTypeName)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_16_ffffff), 0, payTypeName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    titleSpannableString.append(" ")

    var startLength = titleSpannableString.length
    val currencySymbol = CharsHelper.getFormatCurrency(currency)
    titleSpannableString.append(currencySymbol)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_12_ffffff), startLength, startLength + currencySymbol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    startLength = titleSpannableString.length
    val showPrice = getAmount(amount)
    titleSpannableString.append(showPrice)
    titleSpannableString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_16_ffffff), startLength, startLength + showPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return titleSpannableString.toString()
}

private fun getAmount(amount: Long): CharSequence {
    return PayAmountUtils.toDecimalString(amount)
}

fun isContainSelectPayType(selectPayType: Int, containSelectPayType: Int): Boolean {
    // Every bit of the mask must be set; e.g. (6 and 2) == 2 is true, (6 and 3) gives 2, not 3, so
    // false, and mask 0 is always true.
    return (selectPayType and containSelectPayType) == containSelectPayType
}
