/*
 * Given a discount the user picked, finds a pay method that supports it and switches the payment
 * selection to that method. Card-catalog discounts either select a matching saved card, building a
 * row for it and adding it through OrdinaryPayUtil, or, when the last candidate has no card, open
 * the card-bin flow with the discount. Other discounts go through thirdAndTakeSpend, which builds
 * a PayInfoModel from the first supported method. Both routes end in notifyUpdate, which either
 * selects a card through PayOnBankSelectedListener or publishes the new selection on
 * UpdateSelectPayDataObservable. All of this works through the shared payData and its
 * paymentCacheBean.
 */
package ctrip.android.payv2.presenter

import android.util.SparseArray
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.payv2.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.interceptor.NewCardInterceptor
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.utils.buildPayExtendView
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.TakeSpendViewModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.android.payv2.widget.PayCustomToast

class DiscountAndRecommendPresenter(var payData: IPayInterceptor.Data) {

    /**
     * Walks the supported discounts in order and stops at the first card case it handles. A
     * card-catalog entry with no saved card that is not last, and every non-card entry, goes to
     * thirdAndTakeSpend, and the loop continues. For example, with two card-catalog entries and no
     * saved cards, the first falls through to thirdAndTakeSpend and the second opens the card-bin
     * flow.
     */
    fun dealWithDiscount(pDiscountInformationModel: PayDiscountInfo?, isUseDisount: Boolean = true) {
        val discountList = PayDiscountTransUtils.getSupportDiscountList(pDiscountInformationModel)

        if (CommonUtil.isListEmpty(discountList)) return
        discountList.forEachIndexed { index, model ->
            val viewItemModels = DiscountUtils.getSupportDiscountPayTypeList(model, payData.paymentCacheBean)
            when (model.brandCatalogCode) {
                2, 1, 3 -> {
                    var creditCardViewItemModel = getCreditCardViewItemModel(viewItemModels)
                    if (creditCardViewItemModel == null && index + 1 == discountList.size) {
                        NewCardInterceptor().go2CardBinWithDiscount(payData, pDiscountInformationModel, "", "", false, true)
                        return
                    } else if (creditCardViewItemModel != null) {
                        // The toast appears only when the abTestInfo value discountToastShow is
                        // exactly "B".
                        if (payData.paymentCacheBean?.abTestInfo?.discountToastShow == "B") {
                            PayCustomToast.showToast(payData.fragmentActivity, payData.paymentCacheBean?.getTextFromTips("123"))
                        }
                        // When the discount is not being applied and the found card is already the
                        // selected card, nothing changes.
                        if (!isUseDisount) {
                            val cardInfoId = payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId
                            if (cardInfoId == creditCardViewItemModel.bankCardInfo?.cardInfoId) {
                                return
                            }
                        }
                        val payTypeModel = getPayTypeModel(creditCardViewItemModel, pDiscountInformationModel, isUseDisount)
                        OrdinaryPayUtil.addNewCard(payData, payTypeModel)
                        notifyUpdate(payTypeModel.payInfoModel, payTypeModel.discountInformationModel)
                        return
                    }
                }
            }
            thirdAndTakeSpend(viewItemModels, pDiscountInformationModel)
        }

    }

    /**
     * Reads only the first value of the array, which must be an ArrayList whose first element is a
     * BankCardItemModel. A non-list value or an empty list gives null, and an element of another
     * type throws a ClassCastException.
     */
    private fun getCreditCardViewItemModel(discountPayTypeList: SparseArray<Any>?): BankCardItemModel? {
        if ((discountPayTypeList?.size() ?: 0) == 0) return null
        val list = discountPayTypeList?.valueAt(0) as? ArrayList<*>
        if ((list?.size ?: 0) > 0) {
            return list!![0] as BankCardItemModel?
        }
        return null
    }

    /**
     * 组装以使用卡选中的结果 收缩模型
     */
    private fun getPayTypeModel(creditCardViewItemModel: BankCardItemModel, pDiscountInformationModel: PayDiscountInfo?, isUseDisount: Boolean = true): PayTypeModel {
        val payTypeModel = PayTypeModel(1)
        payTypeModel.payInfoModel = PayInfoModel(2, creditCardViewItemModel, creditCardViewItemModel.bankCardInfo.brandId)
        // clickPayType copies the row's payType, which is 1 for this row.
        payTypeModel.payInfoModel!!.clickPayType = payTypeModel.payType
        payTypeModel.bankCode = creditCardViewItemModel.bankCardInfo.bankCode
        payTypeModel.title = creditCardViewItemModel.bankCardInfo.name
        payTypeModel.extendView = buildPayExtendView(payData, payTypeModel.payInfoModel)
        payTypeModel.foreignCardDesc = OrdinaryPayUtil.foreignCard(payData.paymentCacheBean, payTypeModel.payInfoModel)
        if (isUseDisount) {
            payTypeModel.discountInformationModel = pDiscountInformationModel
        } else {
            val presenter = payData.paymentCacheBean?.let { DefaultDiscountPresenter2(it, payTypeModel) }
            payTypeModel.discountInformationModel = presenter?.getDefaultPayTypeDiscount()
            payTypeModel.discountInfoList = presenter?.payTypeDiscountList
        }
        return payTypeModel
    }

    /**
     * Only the first supported method is used. A ThirdPayViewModel keeps its payType and brandId
     * (brandId is "" when infoModel is null), a TakeSpendViewModel maps to 512 with "LoanPay", and
     * any other type produces no update.
     */
    fun thirdAndTakeSpend(discountPayTypeList: SparseArray<Any>?, pDiscountInformationModel: PayDiscountInfo?) {
        if ((discountPayTypeList?.size() ?: 0) == 0) return
        val payInfoModel: PayInfoModel? = when (val discountPayType = discountPayTypeList?.valueAt(0)) {
            is ThirdPayViewModel -> {
                PayInfoModel(discountPayType.payType, null, if (discountPayType.infoModel == null) "" else discountPayType.infoModel!!.brandId)
            }

            is TakeSpendViewModel -> {
                PayInfoModel(512, null, "LoanPay")
            }
            else -> null
        }


        if (payInfoModel != null) {
            // When a gift card is in use, bit 1 is ORed in, so 512 becomes 513.
            if (OrdinaryPayUtil.isUsedGiftCard(payData.paymentCacheBean)) {
                payInfoModel.selectPayType = payInfoModel.selectPayType or 1;
            }
            notifyUpdate(payInfoModel, pDiscountInformationModel)
        }
    }

    /**
     * Card selections (bit 2) store the discount as the current one before the listener selects
     * the card. The static event must be set before updateSelectPayData so that observers read
     * "ISSELECT_EVENT". DigitalCurrencyPresenter.updateView ignores that event.
     */
    private fun notifyUpdate(payInfoModel: PayInfoModel?, pDiscountInformationModel: PayDiscountInfo?) {
        if (payInfoModel == null) return
        if (PaymentType.containPayType(payInfoModel.selectPayType, 2)) {
            payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = pDiscountInformationModel
            PayOnBankSelectedListener(payData).selectCreditCard(payData.paymentCacheBean, payInfoModel?.selectCardModel, payInfoModel?.clickPayType)
            payData.scrollToTop()
        } else {
            UpdateSelectPayDataObservable.event = "ISSELECT_EVENT"
            UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean, payInfoModel)
            if (PaymentType.containPayType(payInfoModel.selectPayType, 512)
                    || PaymentType.containPayType(payInfoModel.selectPayType, 2)
            ) {
                payData.scrollToTop()
            }
        }
    }

}
