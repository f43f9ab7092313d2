/*
 * Stateless helpers for the bank-card payment flow, all reading from or acting on a
 * PaymentCacheBean, card models or the card half fragment currently showing. Amount helpers turn
 * the still-to-pay price into a foreign-card fee or a card-limit message. Card-state helpers
 * decide whether a selected card still needs input, how first-order discount rules change its
 * operate enum, and whether a new selection differs from an earlier one. The SMS, CVV and submit
 * helpers find the showing half fragment through the FragmentManager and act on its credit card
 * view, returning false or doing nothing when any link in that chain is null. isGo2WalletBindCard
 * decides the routing and then calls isWalletBindCard, which starts HandleWalletBindCardPresenter
 * only when the cache bean supports wallet binding.
 */
package ctrip.android.pay.bankcard.util

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.presenter.HandleWalletBindCardPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.getPayCardHalfFragmentShowing
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.handle.PriceType
import ctrip.foundation.util.StringUtil

object CardUtil {

    @JvmField
    val FIRST_ORDER_BTNSTYLE = 1

    @JvmField
    val COMMON_BTNSTYLE = 2

    /**
     * 计算外卡费用
     */
    fun calculateForeignCardFree(
        isHaveForeignCardCharge: Boolean, stillNeedToPay: PriceType,
        foreignCardCharge: String?
    ): Int {
        // Stays 0 when there is no foreign-card charge flag or the parsed rate is not positive, so
        // callers can add the result without checking.
        var fmin = 0
        if (isHaveForeignCardCharge) {
            val dFee = PayUtil.foreignCardChargeToDouble(foreignCardCharge)
            if (dFee > 0) {
                fmin = getForeignCardFee(stillNeedToPay, dFee)
            }
        }
        return fmin
    }

    /**
     * Multiplies the still-to-pay price value by the rate, formats it as a decimal string, rounds
     * to a whole number and then multiplies by 100. For example, priceValue 12345 at rate 0.01
     * gives 123.45, which rounds to 123 and returns 12300. Any exception while formatting or
     * parsing is logged and yields 0.
     */
    fun getForeignCardFee(stillNeedToPay: PriceType, foreignCardCharge: Double): Int {
        var fmin = 0
        try {
            val formatNum = PayAmountUtils.toDecimalString(stillNeedToPay.priceValue * foreignCardCharge)
            val ffmin = formatNum.toFloat()
            fmin = (Math.round(ffmin) * 100).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace(
                "o_pay_card_foreign_fee_error", "error info"
                        + e.message
            )
        }
        return fmin
    }

    /**
     * Returns a user-facing limit message only when isCardAmountLimit reports the card's maximum
     * is below the amount due, and null in every other case, including a null card.
     */
    fun isCardLimit(card: BankCardItemModel?, cacheBean: PaymentCacheBean?): String? {
        var result: String? = null
        if (card != null && isCardAmountLimit(card, cacheBean)) {
            val limitMaxRes = cacheBean?.getStringFromTextList(
                "31000101-18"
            )
            // A missing or empty template from key 31000101-18 falls back to the bundled default
            // limit text. Otherwise the same key is read again and {0} is replaced with the
            // currency string followed by maxPayLimitAmount.
            if (StringUtil.emptyOrNull(limitMaxRes)) {
                result = PayResourcesUtil.getString(R.string.payV2_card_limit_default_info)
            } else {
                val templateMessage = cacheBean?.getStringFromTextList(
                    "31000101-18"
                )
                result = templateMessage?.replace(
                    "{0}", PayResourcesUtil.getString(R.string.pay_rmb) +
                            card.bankCardInfo?.maxPayLimitAmount, false
                )
            }
            // The trace is sent only on the over-limit path. Null order fields become the text
            // "null" through toString.
            PayUbtLogUtil.payLogTrace(
                "o_pay_card_limit_amount",
                cacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(),
                cacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                cacheBean?.busType.toString(), "", ""
            )
        }
        return result
    }

    /**
     * 判断银行卡限额
     */
    fun isCardAmountLimit(
        card: BankCardItemModel?, cacheBean: PaymentCacheBean?
    ): Boolean {
        var result = false
        if (card != null && cacheBean != null) {
            // A formatted limit of 0 or less means no limit is enforced, so the result stays
            // false.
            val limitAmount: Long = PayAmountUtils.formatY2F(card.bankCardInfo?.maxPayLimitAmount)
            if (limitAmount > 0) {
                // A missing gift card page model counts as 0 due, which never exceeds a positive
                // limit. For example, limit 50000 against 60000 due returns true, while equal
                // values return false.
                val redSubValue = cacheBean.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
                if (limitAmount < redSubValue) {
                    result = true
                }
            }
        }
        return result
    }

    /**
     * Returns true as soon as any PayUtil check reports a field the card still needs for its
     * operateEnum. Only the card number check also looks at the current value and counts only when
     * cardNum is empty. The other checks count whatever the user has entered. A null card returns
     * false.
     */
    fun hasInputItems(selectCreditCard: BankCardItemModel?): Boolean {
        if (selectCreditCard == null) {
            return false
        }
        if (PayUtil.needBankCardNO(
                selectCreditCard,
                selectCreditCard.operateEnum
            ) && StringUtil.emptyOrNull(selectCreditCard.cardNum)
        ) {
            return true
        }
        if (PayUtil.needExpireDate(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            return true
        }
        if (PayUtil.needCvv(selectCreditCard, selectCreditCard.operateEnum)) {
            return true
        }
        if (PayUtil.needName(selectCreditCard, selectCreditCard.operateEnum)) {
            return true
        }
        if (PayUtil.needCardBankCountry(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            return true
        }
        if (PayUtil.needCardBank(selectCreditCard, selectCreditCard.operateEnum)
        ) {
            return true
        }
        if (PayUtil.needBillAddress(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            return true
        }
        if (PayUtil.needCardNo(selectCreditCard, selectCreditCard.operateEnum)
        ) {
            return true
        }
        if (PayUtil.needCardType(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            return true
        }
        if (PayUtil.needPhoneNo(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            return true
        }
        return if (PayUtil.needVerfyCode(
                selectCreditCard,
                selectCreditCard.operateEnum
            )
        ) {
            true
        } else false
    }

    /**
     * 清空验证码，并将验证码发送按钮可点击
     */
    fun clearVerifyCode(
        fragmentManager: FragmentManager?, resetResendButton: Boolean,
        clearReferenceID: Boolean
    ): Boolean {
        // Returns true only when a showing card half fragment has a credit card view with an SMS
        // code holder. The clearReferenceID flag is passed straight to clearSmsCode, and the
        // countdown is reset only when resetResendButton is set.
        var result = false
        if (fragmentManager == null) return result
        val cardHalfFragment = getPayCardHalfFragmentShowing(fragmentManager)
        if (cardHalfFragment != null) {
            val creditCardView = cardHalfFragment.getPayCreditCardView()
            if (creditCardView != null) {
                val smsCodeViewHolder = creditCardView.smsCodeViewHolder
                if (smsCodeViewHolder != null) {
                    val smsRole = smsCodeViewHolder.smsCodeViewRole
                    smsRole.clearSmsCode(clearReferenceID)
                    if (resetResendButton) {
                        smsRole.resetCountdownImmediately()
                    }
                    result = true
                }
            }
        }
        return result
    }

    /**
     * The presence of an SMS code holder in the showing card view is the only signal used. Nothing
     * about its content is checked.
     */
    fun isSmsCodeOfCardNeeded(fragmentManager: FragmentManager?): Boolean {
        var result = false
        if (fragmentManager == null) return result
        val cardHalfFragment = getPayCardHalfFragmentShowing(fragmentManager)
        if (cardHalfFragment != null) {
            val creditCardView = cardHalfFragment.getPayCreditCardView()
            if (creditCardView != null && creditCardView.smsCodeViewHolder != null) {
                result = true
            }
        }
        return result
    }

    /**
     * Mirrors clearVerifyCode: returns true only when a CVV holder exists and its content was
     * cleared.
     */
    fun clearCvv(fragmentManager: FragmentManager?): Boolean {
        var result = false
        if (fragmentManager == null) return result
        val cardHalfFragment = getPayCardHalfFragmentShowing(fragmentManager)
        if (cardHalfFragment != null) {
            val creditCardView = cardHalfFragment.getPayCreditCardView()
            if (creditCardView != null) {
                val cvvViewHolder = creditCardView.mCvvViewHolder
                if (cvvViewHolder != null) {
                    cvvViewHolder.clearContent()
                    result = true
                }
            }
        }
        return result
    }

    /**
     * Unlike the other helpers, this one passes a null FragmentManager on to the lookup instead of
     * returning early. When no half fragment is showing, the call does nothing.
     */
    fun submitCardPay(fragmentManager: FragmentManager?) {
        val cardHalfFragment = getPayCardHalfFragmentShowing(fragmentManager)
        if (cardHalfFragment != null) {
            cardHalfFragment.submitCardPay()
        }
    }

    /**
     * 发送验证码策略日志
     */
    fun logSmsStrategy(fetched: Boolean, typed: Boolean, hasRfId: Boolean) {
        // Only five of the eight flag combinations are logged. The three cases typed with hasRfId,
        // fetched with typed and hasRfId, and hasRfId alone log nothing.
        when {
            fetched.not() && typed.not() && hasRfId.not() -> {
                PayLogUtil.logAction("c_pay_smserror_1")
            }
            fetched && typed.not() && hasRfId -> {
                PayLogUtil.logAction("c_pay_smserror_2")
            }
            fetched && typed.not() && hasRfId.not() -> {
                PayLogUtil.logAction("c_pay_smserror_3")
            }
            fetched.not() && typed && hasRfId.not() -> {
                PayLogUtil.logAction("c_pay_smserror_4")
            }
            fetched && typed && hasRfId.not() -> {
                PayLogUtil.logAction("c_pay_smserror_5")
            }
        }
    }

    /**
     * A null enum, or any value other than ADD or HAS_REALNAME, counts as a bound card.
     */
    fun isNewCard(operateEnum: PayCardOperateEnum?): Boolean {
        return operateEnum == PayCardOperateEnum.ADD || operateEnum == PayCardOperateEnum.HAS_REALNAME
    }

    /**
     * Three-state result: null means no selected card model is available, so callers can tell an
     * unknown state apart from false.
     */
    fun isCurrentCreditCardSupportFirstOrder(cacheBean: PaymentCacheBean?): Boolean? {
        var result: Boolean? = null
        if (cacheBean != null && cacheBean.selectPayInfo != null &&
            cacheBean.selectPayInfo.selectCardModel != null
        ) result = cacheBean.selectPayInfo.selectCardModel.isFirstOrderDiscount
        return result
    }

    /**
     * Returns null when no override applies. The caller keeps its current enum in that case.
     */
    fun updateFirstOrderOperateEnum(
        cacheBean: PaymentCacheBean?,
        currentOperateEnum: PayCardOperateEnum?
    ): PayCardOperateEnum? {
        var result: PayCardOperateEnum? = null
        val selectCardModel = cacheBean?.selectPayInfo?.selectCardModel
        // This is a substring check, so any discountStatus text containing 4 qualifies. A missing
        // discount model counts as false.
        val isDetailDiscountStatusMeetCondition = cacheBean?.discountCacheModel?.let {
            it.currentDiscountModel?.discountStatus?.contains("4")
        } ?: false
        // Only cards flagged both as a first-order discount and as supporting first order can
        // change their enum.
        if (selectCardModel != null && selectCardModel.isFirstOrderDiscount && selectCardModel.isSupportFirstOrder) {
            // For a bound card, a status containing neither 1 nor 2, together with the discount
            // condition, gives COMMON_CARD. For example, status 3 with discountStatus 4 gives
            // COMMON_CARD, while status 12 gives null. A new card becomes HAS_REALNAME only when
            // it is currently ADD.
            if (!selectCardModel.isNewCard) {
                //已绑定银行卡,用status判断
                if (!selectCardModel.bankCardInfo.status.contains("1") &&
                    !selectCardModel.bankCardInfo.status.contains("2")) {
                    if (isDetailDiscountStatusMeetCondition) {
                        result = PayCardOperateEnum.COMMON_CARD
                    }
                }
            } else {
                //用户已绑卡,本次需要实名
                if (isDetailDiscountStatusMeetCondition && currentOperateEnum == PayCardOperateEnum.ADD) {
                    result = PayCardOperateEnum.HAS_REALNAME
                }
            }
        }
        return result
    }

    /**
     * 用户是否在当前支付选择了同一张卡
     *
     * @param creditCard 用户当前选择卡
     * @param comparedCreditCard   用户之前选择卡
     * @return  是否为同一张卡
     */
    fun isSameUsedCard(
        creditCard: BankCardItemModel?,
        comparedCreditCard: BankCardItemModel?
    ): Boolean {
        // New cards are never the same as anything. Two bound cards match on cardInfoId through
        // Kotlin's nullable String.equals, so two bound cards that both lack a cardInfoId also
        // count as the same.
        return if (creditCard == null || comparedCreditCard == null) {
            false
        } else !comparedCreditCard.isNewCard && !creditCard.isNewCard && creditCard.bankCardInfo?.cardInfoId.equals(
            comparedCreditCard.bankCardInfo?.cardInfoId
        )
    }

    /**
     * 判断用户支付选择的卡是否随意更改
     */
    fun isNewCardChanged(
        selectPayInfo: PayInfoModel?,
        tempSelectPayInfo: PayInfoModel?
    ): Boolean {
        // Any missing model counts as a change, as does a different pay type or card brand.
        if (selectPayInfo == null
            || tempSelectPayInfo == null
            || selectPayInfo.selectCardModel == null
            || tempSelectPayInfo.selectCardModel == null
        ) return true

        if (selectPayInfo.selectPayType != tempSelectPayInfo.selectPayType
            || selectPayInfo.selectCardModel?.bankCardInfo?.brandId != tempSelectPayInfo.selectCardModel?.bankCardInfo?.brandId
        ) return true
        // The card-number comparison runs only when neither card has a cardInfoId. A change is
        // reported only if the numbers differ and the current one is non-blank. For example, a
        // blank current number against 456 is not a change, but 123 against 456 is. If either side
        // has an id, the result is true.
        if (selectPayInfo.selectCardModel?.bankCardInfo?.cardInfoId.isNullOrBlank()
            && tempSelectPayInfo.selectCardModel?.bankCardInfo?.cardInfoId.isNullOrBlank()
        ) {
            if (selectPayInfo.selectCardModel?.cardNum != tempSelectPayInfo.selectCardModel?.cardNum
                && !selectPayInfo.selectCardModel?.cardNum.isNullOrBlank()
            ) return true
            return false
        }
        return true
    }

    /**
     * 验证卡是否需要跳转二类支付（钱包绑卡页）
     */
    fun isGo2WalletBindCard(
        activity: FragmentActivity?,
        cacheBean: PaymentCacheBean?,
        discountModel: PayDiscountInfo?,
        brandId: String = "",
        walletServiceResult: CtripDialogHandleEvent,
        isSubmitPay: Boolean = false
    ): Boolean {
        // Without a cache bean there is nothing to route, so the result is false.
        if (cacheBean == null) return false
        // 1. 处理未绑卡分期, 跳往二类支付
        if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 2)
            && cacheBean.selectPayInfo?.selectCardModel?.isUnBindCardInstallment == true) {
            // Step 1 applies to an unbound installment card under pay type flag 2. It goes to
            // wallet binding without a coupon list.
            return isWalletBindCard(
                activity,
                cacheBean,
                null,
                discountModel,
                brandId,
                walletServiceResult,
                isSubmitPay
            )
        }
        // 2. 处理新增银行卡
        return if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 262144)
            || newCardEntry(cacheBean)) {
            // Flag 262144 takes precedence over newCardEntry and passes no coupon list.
            if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 262144)) {

                isWalletBindCard(
                    activity,
                    cacheBean,
                    null,
                    discountModel,
                    brandId,
                    walletServiceResult,
                    isSubmitPay
                )
            } else {
                // pageScene is set before the call and stays set even if isWalletBindCard returns
                // false. The new-card discount list is passed as the catalog coupon list.
                cacheBean.pageScene = 1
                isWalletBindCard(
                    activity,
                    cacheBean,
                    OrdinaryPayUtil.getNewCardDiscount(cacheBean),
                    discountModel,
                    brandId,
                    walletServiceResult,
                    isSubmitPay
                )
            }
        } else {
            false
        }
    }

    /**
     * Requires both pay type flag 2 and a clickPayType of 6.
     */
    fun newCardEntry(cacheBean: PaymentCacheBean?): Boolean =
        PaymentType.containPayType(
            cacheBean?.selectPayInfo?.selectPayType ?: 0, 2
        ) && cacheBean?.selectPayInfo?.clickPayType == 6

    /**
     * 是否可以进行钱包绑卡
     */
    fun isWalletBindCard(
        activity: FragmentActivity?,
        cacheBean: PaymentCacheBean?,
        catalogCouponList: List<String>? = null,
        discountModel: PayDiscountInfo?,
        brandId: String = "",
        walletServiceResult: CtripDialogHandleEvent,
        isSubmitPay: Boolean = false
    ): Boolean {
        // The return inside apply exits isWalletBindCard itself, because apply is inline. True
        // means only that the presenter was started, whatever the presenter later does.
        cacheBean?.apply {
            if (this.isSupportWalletBindCard) {
                HandleWalletBindCardPresenter(cacheBean).go2WalletBindCard(
                    activity,
                    catalogCouponList,
                    discountModel,
                    brandId,
                    walletServiceResult,
                    isSubmitPay
                )
                return true
            }
            return false
        }
        return false
    }

    /**
     * 根据bankCardInfoId返回用户选中的卡
     */
    fun getUesrCard(
        cacheBean: PaymentCacheBean?, cardInfoId: String?
    ): BankCardItemModel? {
        // A blank id gives a fresh model marked as a new card, never an entry from the used-card
        // list. Otherwise the result is the first used card with a matching id, or null when none
        // matches or the list is missing.
        if (cardInfoId.isNullOrBlank()) {
            val newCard = BankCardItemModel()
            newCard.isNewCard = true
            return newCard
        }
        return cacheBean?.bankListOfUsed?.find { it.bankCardInfo.cardInfoId == cardInfoId }
    }

    /**
     * The body is empty, so calling it leaves all three models as they are.
     */
    fun realSaveDataToCardViewPageModel(
        cardViewPageModel: CardViewPageModel?,
        cardDataStorageModel: BankCardPageModel?,
        cardInputItemModel: CardInputItemModel?
    ) {
    }
}
