/*
 * Builds the Bundles and view model that the post-payment discount and save-card screens read, all
 * drawn from one PaymentCacheBean. buildDiscountBundle first tries the wallet bind-card variant
 * and otherwise fills a general discount bundle. When a card should be saved, it embeds the result
 * of buildSaveCardViewModel. buildSaveCardBundle wraps the same view model with shouldSaveCard set
 * to true. showPointDesDialog is separate: it packs a title and content and opens the
 * point-description dialog through PayCustomDialogUtil.
 */
package ctrip.android.pay.view.utils

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import ctrip.android.pay.R
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.task.impl.savecard.SaveNewCardViewModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.dialog.presenter.PayPointDescriptionPresenter
import ctrip.foundation.util.StringUtil

/**
 * A null cache bean yields an empty Bundle. The wallet bind-card bundle wins whenever it applies,
 * so the keys below are written only for other cards. Only this path adds isUnionPay, and only
 * this path can embed saveNewCardViewModel.
 */
fun buildDiscountBundle(cacheBean: PaymentCacheBean?, isShouldSaveCard: Boolean): Bundle {
    if(cacheBean == null) return Bundle()
    return buildWalletBindCardDiscountBundle(cacheBean) ?: Bundle().apply {
        // Falls back to -1 when the guide info or the guide itself is missing, so readers of
        // "type" always get an int.
        putInt("type", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.type ?: -1)
        putString("discountAmount", cacheBean.discountAmount.toString())
        putString("orderAmount", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.payAmount)
        putString("actualPayAmount", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.actualPayAmount)
        putBoolean("shouldSaveCard", isShouldSaveCard)
        putBoolean("isUnionPay", OrdinaryPayThirdUtils.isUnionThirdPay(cacheBean.selectPayInfo.selectPayType))
        putString("discountShowDisplay", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.discountShowDisplay)
        // The coupon-back flag comes from the current discount model, while the text comes from
        // the submitted order's discount. The two sources can disagree.
        putBoolean("isCouponBackExtend", isCouponBackExtend(cacheBean.discountCacheModel.currentDiscountModel))
        putString("couponBackExtend", cacheBean.orderSubmitPaymentModel.discount?.couponBackExtend)
        if(isShouldSaveCard){
            putSerializable("saveNewCardViewModel", buildSaveCardViewModel(cacheBean))
        }
    }
}

/**
 * Returns null unless the selected card's wallet bind-card flag is exactly true. A null model at
 * any level counts as false and sends the caller to the general bundle.
 */
private fun buildWalletBindCardDiscountBundle(cacheBean: PaymentCacheBean): Bundle? {
    if (cacheBean.selectPayInfo.selectCardModel?.walletBindCardModel?.isWalletBindCard != true) {
        return null
    }

    return Bundle().apply {
        putInt("type", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.type ?: -1)
        putString("discountAmount", cacheBean.discountAmount.toString())
        putString("orderAmount", cacheBean.payDiscountGuideInfo?.payDiscountGuide?.payAmount)
        putString(
            "actualPayAmount",
            cacheBean.payDiscountGuideInfo?.payDiscountGuide?.actualPayAmount
        )
        // Saving a card is never offered on this path, whatever the caller asked for.
        putBoolean("shouldSaveCard", false)
        putString(
            "discountShowDisplay",
            cacheBean.payDiscountGuideInfo?.payDiscountGuide?.discountShowDisplay
        )
        // The discount here comes from the server's bind-card response rather than the current
        // discount model. That model may be absent, in which case isCouponBackExtend returns false
        // and couponBackExtend is null.
        val discountModel = getShowSuccessAlertDiscountModel(cacheBean)
        putBoolean("isCouponBackExtend", isCouponBackExtend(discountModel))
        putString("couponBackExtend", discountModel?.couponBackExtend)
    }
}

// discount type 4 together with method id 2 marks a coupon-back-extend discount
private fun isCouponBackExtend(discountModel: PayDiscountInfo?): Boolean {
    // A null model reads as type 0 and method 0, so it returns false.
    return (discountModel?.discountType ?: 0) == 4 && (discountModel?.methodId
        ?: 0) == 2
}

/**
 * Returns null if the selected card, its server bind-card data or its success-alert discount is
 * missing. Otherwise it returns that discount converted by PayDiscountTransUtils into a
 * PayDiscountInfo.
 */
private fun getShowSuccessAlertDiscountModel(cacheBean: PaymentCacheBean): PayDiscountInfo? {
    val cardModel = cacheBean.selectPayInfo?.selectCardModel
    cardModel?.let {
        val bindCardModel = cardModel.serverResponsedBindCardDataModel
        bindCardModel?.let {
            val alertDiscountModel = bindCardModel.showSuccessAlertDiscountModel ?: return null
            return PayDiscountTransUtils.discountTrans(alertDiscountModel)
        }
    }
    return null
}

private fun walletBindCardPayAmount(cacheBean: PaymentCacheBean): Long {
    return cacheBean.selectPayInfo.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.amount?.priceValue
        ?: 0L
}

private fun getAmountLong(cacheBean: PaymentCacheBean?): Long {
    return cacheBean?.paySuccessAlertModel?.actualAmount ?: 0L
}

fun buildSaveCardBundle(cacheBean: PaymentCacheBean?): Bundle {
    return Bundle().apply {
        putSerializable("saveNewCardViewModel", buildSaveCardViewModel(cacheBean))
        putBoolean("shouldSaveCard", true)
    }
}

/**
 * With a null cache bean, the non-local return hands back a default SaveNewCardViewModel with no
 * fields set.
 */
fun buildSaveCardViewModel(cacheBean: PaymentCacheBean?): SaveNewCardViewModel {
    return SaveNewCardViewModel().apply {
        if (cacheBean == null) return this

        bankCardName = cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.name ?: ""
        brandID = cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.brandId
        holderName = "${cacheBean.cardViewPageModel.bankCardPageModel.cardHolder}"
        cardInfoID = cacheBean.cardInfoId
        routerWayId = cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.routerWayId ?: ""
        paymentWayToken = cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.paymentWayToken
            ?: ""
        payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        sCardInfoID = cacheBean.cardInfoId
        orderID = cacheBean.orderInfoModel.payOrderCommModel.orderId
        bustype = cacheBean.busType
        // Masks all but the last four digits. For example, "6222021234567890" becomes "**** ****
        // **** 7890". Numbers shorter than four characters leave cardNumber untouched.
        if (!StringUtil.isEmpty(cacheBean.cardViewPageModel.selectCreditCard.cardNum)
            && cacheBean.cardViewPageModel.selectCreditCard.cardNum.length >= 4) {
            val cardNum = cacheBean.cardViewPageModel.selectCreditCard.cardNum
            val shortCardNum = cardNum.substring(cardNum.length - 4)
            cardNumber = "**** **** **** " + shortCardNum
        }
        // Checks the brand ID against text-list entries in the order red, green, blue. The first
        // list containing it picks the drawable, and any brand found in none gets the blue
        // background.
        val backgroundID: Int = when (true) {
            //红色背景
            cacheBean.getStringFromTextList("31003204-card-red").contains(brandID) -> R.drawable.payv2_save_card_red_bg
            //绿色背景
            cacheBean.getStringFromTextList("31003204-card-green").contains(brandID) -> R.drawable.payv2_save_card_green_bg
            //蓝色背景（默认）
            cacheBean.getStringFromTextList("31003204-card-blue").contains(brandID) -> R.drawable.payv2_save_card_blue_bg
            else -> R.drawable.payv2_save_card_blue_bg
        }
        cardViewBackgroundID = backgroundID

        var cardTip1 = ""
        var cardTip2 = ""
        // Each tip prefers the server text-list entry and falls back to the bundled string
        // resource when that entry is empty.
        if (StringUtil.isEmpty(cacheBean.getStringFromTextList("31003204-SaveCard-Tip1"))){
            cardTip1 = PayResourcesUtil.getString((R.string.pay_save_card_tip1))
        }
        else cardTip1 = cacheBean.getStringFromTextList("31003204-SaveCard-Tip1")

        if (StringUtil.isEmpty(cacheBean.getStringFromTextList("31003204-SaveCard-Tip2"))){
            cardTip2 = PayResourcesUtil.getString((R.string.pay_save_card_tip2))
        }
        else cardTip2 = cacheBean.getStringFromTextList("31003204-SaveCard-Tip2")

        saveCardTips = arrayListOf(cardTip1, cardTip2)
        // Joins the text-list URL prefix with the bank code. For example, bank code "ABC" gives
        // prefix + "pay_ico_bank_ABC.png".
        bankIconUrl = cacheBean.getStringFromTextList("31000101-34") + "pay_ico_bank_" + cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.bankCode + ".png"
    }
}

/**
 * The presenter is passed by class name, and it reads the title and content back under these two
 * keys.
 */
fun showPointDesDialog(fragmentManager: FragmentManager, title: CharSequence, content: CharSequence) {
    val paramsArgs = Bundle()
    paramsArgs.putCharSequence("payPointTitle", title)
    paramsArgs.putCharSequence("payPointContent", content)
    PayCustomDialogUtil.addCustomDialog(fragmentManager, paramsArgs, PayPointDescriptionPresenter::class.java.name, false)
}
