/*
 * Chooses a payment method that fits a given discount and switches the payment page to it. Each
 * supported discount is resolved by DiscountUtils into a SparseArray of the pay types that accept
 * it. Discounts with catalog codes 1–3 look for a bank card, which is wrapped in a PayTypeModel,
 * added through OrdinaryPayUtil and announced by notifyUpdate. Other discounts go to
 * thirdAndTakeSpend, and a credit discount with no card that is last in the list goes to card
 * binding. All steps read and change the shared payData and its paymentCacheBean.
 */
package ctrip.android.pay.presenter

import android.util.SparseArray

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.NewCardInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.go2FrontPay
import ctrip.android.pay.view.utils.buildPayExtendView
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.TakeSpendViewModel
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.android.pay.widget.PayCustomToast

class DiscountAndRecommendPresenter(var payData: IPayInterceptor.Data) {

    /**
     * Walks the discounts in order and returns the first card found for a discount with catalog
     * code 1, 2 or 3. Returns null when the list is empty or no such card exists, and changes no
     * state, unlike dealWithDiscount.
     */
    fun findSuggestCardByDiscount(pDiscountInformationModel: PayDiscountInfo?): BankCardItemModel? {
        val supportDiscountList = PayDiscountTransUtils.getSupportDiscountList(pDiscountInformationModel)
        if (CommonUtil.isListEmpty(supportDiscountList)) {
            return null
        }
        for (discount in supportDiscountList) {
            // 找到优惠对应的银行卡
            val discountPayTypeList = DiscountUtils.getSupportDiscountPayTypeList(discount, payData.paymentCacheBean)
            // Discounts with other codes are skipped here, while dealWithDiscount sends them to
            // thirdAndTakeSpend instead.
            if (discount.brandCatalogCode == 2
                    || discount.brandCatalogCode == 1
                    || discount.brandCatalogCode == 3) { // 如果是信用卡，则进行下一步
                val creditCardViewItemModel = getCreditCardViewItemModel(discountPayTypeList)
                if (null != creditCardViewItemModel) {
                    return creditCardViewItemModel
                }
            }
        }
        return null
    }

    /**
     * Stops at the first credit discount that yields a card, or at the last discount when that one
     * has no card. The non-credit discounts met on the way each trigger thirdAndTakeSpend, and the
     * loop then goes on. Passing isUseDisount = false selects the flow the existing comments mark
     * as B.
     */
    fun dealWithDiscount(pDiscountInformationModel: PayDiscountInfo?, isUseDisount: Boolean = true) {
        val supportDiscountList = PayDiscountTransUtils.getSupportDiscountList(pDiscountInformationModel)
        if (CommonUtil.isListEmpty(supportDiscountList)) {
            return
        }

        // idx is 1-based, so idx == size marks the last discount: with three discounts it reaches
        // 3 on the third pass.
        var idx = 0
        for (discount in supportDiscountList) {
            idx++
            val discountPayTypeList = DiscountUtils.getSupportDiscountPayTypeList(discount, payData.paymentCacheBean)
            when {
                discount.brandCatalogCode == 2
                        || discount.brandCatalogCode == 1
                        || discount.brandCatalogCode == 3 -> { // 如果是信用卡，则进行下一步
                    val creditCardViewItemModel = getCreditCardViewItemModel(discountPayTypeList)
                    when {
                        null != creditCardViewItemModel -> {
                            if (!isUseDisount) { // 使用B

                                // removeValue takes the cached bean out of PayDataStore, so a
                                // later call gets null unless something stores it again. The safe
                                // cast also gives null when the stored value is not a
                                // PaymentCacheBean.
                                if (PayABTest.isHitDisountBankNameB()) {
                                    val cacheBean = (PayDataStore.removeValue("PAY_FRONT_FRAGMENT_CACHE_BEAN") as? PaymentCacheBean);
                                    cacheBean?.defaultPayInfo = PayInfoModel(2, creditCardViewItemModel, creditCardViewItemModel.bankCardInfo.brandId)
                                    go2FrontPay(cacheBean, payData.fragmentActivity?.supportFragmentManager)
                                    return
                                }

                                // Logs the trace and shows the toast only when the cached A/B
                                // value DiscountToastShow equals "B".
                                if (payData.paymentCacheBean?.abTestInfo?.DiscountToastShow == "B") {
                                    val orderCommModel = payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                                    PayLogUtil.logTrace("c_pay_discounttoast1", PayLogUtil.getTraceExt(orderCommModel))
                                    PayCustomToast.showToast(payData.fragmentActivity, payData.paymentCacheBean?.getTextFromTips("123"))
                                }

                                // Cards are matched by cardInfoId alone, and a match leaves the
                                // current selection untouched.
                                if (payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId
                                        == creditCardViewItemModel.bankCardInfo?.cardInfoId) {
                                    // 已经是当前银行卡，不再处理
                                    return
                                }

                            }

                            // Reached in both flows. In the A flow every B-only check above is
                            // skipped.
                            val payTypeModel = getPayTypeModel(creditCardViewItemModel, pDiscountInformationModel, isUseDisount)
                            OrdinaryPayUtil.addNewCard(payData, payTypeModel)
                            // 通知刷新数据
                            notifyUpdate(payTypeModel.payInfoModel, payTypeModel.discountInformationModel)
                            return
                        }
                        // 找不到信用卡，继续处理其他支付
                        idx == supportDiscountList.size -> {
                            // 最后一个，且找不到银行卡，则走绑卡
                            if (!isUseDisount) { // 使用B
                                // Keeps the discount key for later use, stored as an empty string
                                // when the discount info or its key is null.
                                PayLogUtil.payLogDevTrace("o_pay_record_applyWalletBind_discount_key")
                                DiscountUtils.recommendDiscountKey = pDiscountInformationModel?.discountKey ?: ""
                            }
                            // The last discount had no usable card, so the user is sent to add a
                            // new card with this discount attached.
                            val newCardInterceptor = NewCardInterceptor()
                            newCardInterceptor.go2CardBinWithDiscount(payData, pDiscountInformationModel, "", "", false, true)
                            return
                        }
                        else -> {
                            // Not the last discount and no card, so the third-party or take-spend
                            // choice is tried, and the loop continues.
                            thirdAndTakeSpend(discountPayTypeList, pDiscountInformationModel)
                        }
                    }
                }
                else -> {
                    thirdAndTakeSpend(discountPayTypeList, pDiscountInformationModel)
                }
            }
        }
    }

    /**
     * 获取银行卡ItemModel
     * @param discountPayTypeList 优惠支持的支付方式
     */
    private fun getCreditCardViewItemModel(discountPayTypeList: SparseArray<Any>?): BankCardItemModel? {
        // Looks only at the value at index 0, which in a SparseArray is the entry with the
        // smallest key, and only at the first card in that list.
        var pBankCardList: ArrayList<*>?
        pBankCardList = if (discountPayTypeList?.size() ?: 0 == 0) {
            return null
        } else {
            // A value that is not an ArrayList turns into null through the safe cast, and the
            // method then returns null.
            discountPayTypeList?.valueAt(0) as? ArrayList<*>
        }
        if ((pBankCardList?.size ?: 0) > 0) {
            return pBankCardList!![0] as BankCardItemModel
        }
        return null
    }

    /**
     * 根据BankCardInfo 获取PayTypeModel
     */
    private fun getPayTypeModel(creditCardViewItemModel: BankCardItemModel, pDiscountInformationModel: PayDiscountInfo?, isUseDisount: Boolean = true): PayTypeModel {
        // The pay info is built with 2, the flag notifyUpdate tests with containPayType to take
        // its new-card branch.
        val payTypeModel = PayTypeModel(1)
        payTypeModel.payInfoModel = PayInfoModel(2, creditCardViewItemModel, creditCardViewItemModel.bankCardInfo.brandId)
        // clickPayType copies payType 1, and notifyUpdate later hands it to selectCreditCard.
        payTypeModel.payInfoModel!!.clickPayType = payTypeModel.payType
        payTypeModel.bankCode = creditCardViewItemModel.bankCardInfo.bankCode
        payTypeModel.title = creditCardViewItemModel.bankCardInfo.name
        payTypeModel.extendView = buildPayExtendView(payData, payTypeModel.payInfoModel)
        payTypeModel.foreignCardDesc = OrdinaryPayUtil.foreignCard(payData.paymentCacheBean, payTypeModel.payInfoModel)
        // The A flow attaches the given discount. The B flow asks DefaultDiscountPresenter2 for
        // this card's default discount and discount list, and both stay null when there is no
        // paymentCacheBean.
        if (isUseDisount) {
            payTypeModel.discountInformationModel = pDiscountInformationModel
        } else {
            val defaultDiscountPresenter = payData.paymentCacheBean?.let { DefaultDiscountPresenter2(it, payTypeModel) }
            payTypeModel.discountInformationModel = defaultDiscountPresenter?.getDefaultPayTypeDiscount()
            payTypeModel.discountInfoList = defaultDiscountPresenter?.getPayTypeDiscountList() ?: null
        }
        return payTypeModel
    }

    /**
     * Builds a selection from the first entry only. A ThirdPayViewModel keeps its payType and
     * brandId, with an empty brandId when infoModel is null. A TakeSpendViewModel becomes 512 with
     * "LoanPay", and any other type ends the call without a change.
     */
    fun thirdAndTakeSpend(discountPayTypeList: SparseArray<Any>?, pDiscountInformationModel: PayDiscountInfo?) {
        if (discountPayTypeList?.size() ?: 0 == 0) {
            return
        }
        val supportFavorablePayInfo: PayInfoModel?
        val obj = discountPayTypeList?.valueAt(0)
        when (obj) {
            is ThirdPayViewModel -> supportFavorablePayInfo = PayInfoModel(obj.payType, null,
                    if (obj.infoModel == null) "" else obj.infoModel.brandId)
            is TakeSpendViewModel -> supportFavorablePayInfo = PayInfoModel(512, null, "LoanPay")
            else -> {
                return
            }
        }
        if (supportFavorablePayInfo != null) {
            if (OrdinaryPayUtil.isUsedGiftCard(payData.paymentCacheBean)) // 之前使用了礼品卡
                // Bitwise OR adds flag 1 and keeps the others, so take-spend gives 512 or 1 = 513.
                supportFavorablePayInfo.selectPayType = supportFavorablePayInfo.selectPayType or 1
            notifyUpdate(supportFavorablePayInfo, pDiscountInformationModel)
        }
    }

    /**
     * A null payInfoModel ends the call. Otherwise the selected pay type decides between the
     * card-selection path and the observable update path.
     */
    private fun notifyUpdate(payInfoModel: PayInfoModel?, pDiscountInformationModel: PayDiscountInfo?) {
        if (payInfoModel == null) {
            return
        }
        if (PaymentType.containPayType(payInfoModel.selectPayType, 2)) { // 新卡支付

            // Records the discount as current in the discount cache, then selects the card and
            // scrolls the page to the top.
            payData.paymentCacheBean?.discountCacheModel?.also {
                it.currentDiscountModel = pDiscountInformationModel
            }
            PayOnBankSelectedListener(payData).selectCreditCard(payData.paymentCacheBean
                    , payInfoModel.selectCardModel
                    , payInfoModel.clickPayType)
            payData.scrollToTop()
        } else { // 选择优惠支付提交

            // The event name is set first, then the selection is pushed to the observers.
            UpdateSelectPayDataObservable.setEvent("ISSELECT_EVENT")
            UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean, payInfoModel)
            // Take-spend selections (512) also scroll the page back to the top after the update.
            if (PaymentType.containPayType(payInfoModel.selectPayType, 512)
                    || PaymentType.containPayType(payInfoModel.selectPayType, 2)) { // 刷新后滚动到顶部
                payData.scrollToTop()
            }
        }
    }

}
