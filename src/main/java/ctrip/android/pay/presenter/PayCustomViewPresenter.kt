/*
 * Works out what to select when the payment cache reports a discount hit on a card. Category 1
 * discounts go straight to DiscountAndRecommendPresenter. Category 2 discounts are matched by
 * brand id against either the trip-point deduction or the take-spend option. For a trip-point
 * match that is not yet selected, a default pay selection is built from the cache's recommended
 * pay type and written to defaultPayInfo, and then the point deduction panel is opened. All state
 * is read from and written to the PaymentCacheBean reached through payData.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils
import android.util.SparseArray

import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.NewCardInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewholder.PayCtripPointViewHolder
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel

class PayCustomViewPresenter(payData: IPayInterceptor.Data) {

    /**
     * Every method reads the cache through this field when it is called, so assigning a new value
     * redirects all later calls.
     */
    var payData: IPayInterceptor.Data = payData
    /**
     * 根据命中的优惠处理优惠或推荐
     */
    fun setDiscountOrRecommend() {
        val cardInfo =
                payData.paymentCacheBean?.discountCacheModel?.cardHitDiscount
        val discountInfo = cardInfo?.payDiscountInfo
        // A fresh presenter is built on each call, so nothing carries over between calls.
        val mDiscountAndRecommendPresenter = DiscountAndRecommendPresenter(payData)
        if (discountInfo?.category == 1) {
            mDiscountAndRecommendPresenter.dealWithDiscount(discountInfo, false)
        } else if (discountInfo?.category == 2) {
            val brandId = discountInfo.brandId
            // If the brand id matches neither the trip-point info nor the take-spend option, the
            // method does nothing.
            if (brandId == payData.paymentCacheBean?.payTripPointInfo?.infoModelV2?.brandId) {
                val bSelect = payData.paymentCacheBean?.payTripPointInfo?.infoModelV2?.status == 1
                var bContainAlipay = false
                val thirdPayViewModel = payData.paymentCacheBean?.selectThirdPayViewModel

                if (thirdPayViewModel?.payType == 0) bContainAlipay = true

                // Returning here also skips opening the point panel.
                if (bSelect) {//已选中，不再处理
                    return
                }

                if (!bContainAlipay) {
                    buildDefaultSelectPayInfo(payData.paymentCacheBean)
                }

                dealWithRecommend()

            } else if (brandId == payData.paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId) {
                // The current discount is cleared before the take-spend flow runs. The take-spend
                // model is put under key 128 only when it exists; otherwise an empty array is
                // passed.
                payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null;
                val data = SparseArray<Any>()
                payData.paymentCacheBean?.takeSpendViewModel?.let { data.put(128, it) }
                mDiscountAndRecommendPresenter.thirdAndTakeSpend(data, null)
            }
        }
    }

    /**
     * 查找命中优惠的推荐卡
     * @return 推荐卡，未命中时为null
     */
    fun findSuggestedCardWithDiscount(): BankCardItemModel? {
        // Stays null unless the hit discount is category 1 and the presenter finds a matching
        // card.
        var bindCardModel: BankCardItemModel? = null
        val cardHitDiscount =
                payData.paymentCacheBean?.discountCacheModel?.cardHitDiscount
        val discountInfo = cardHitDiscount?.payDiscountInfo
        val mDiscountAndRecommendPresenter = DiscountAndRecommendPresenter(payData)

        if (discountInfo?.category == 1) {
            bindCardModel = mDiscountAndRecommendPresenter.findSuggestCardByDiscount(discountInfo)
        }

        return bindCardModel
    }

    /**
     * 展开积分抵扣
     */
    private fun dealWithRecommend() {
        val payCtripPointViewHolder = payData.ordinaryPayViewHolders?.payCtripPointViewHolder()
        // If the holder is missing or of another type, the panel is left as it is.
        if (payCtripPointViewHolder is PayCtripPointViewHolder) {
            payCtripPointViewHolder.openCtripPoint()
        }
    }

    /**
     * 根据积分抵扣选中的支付方式构建默认选中的支付信息
     */
    private fun buildDefaultSelectPayInfo(cacheBean: PaymentCacheBean?) {
        var payInfoModel: PayInfoModel? = null
        // A value of 0 means no pay type has been chosen yet; later steps test for it.
        var selectPayType = 0
        var tagBrandId: String? = ""
        var personalCard: BankCardItemModel? = null
        val mRecommendTripPointViewModel = cacheBean?.selectPaytypeOfTripPointModel
        if (cacheBean == null || mRecommendTripPointViewModel == null) {
            return
        }

        val isEmptyBrandId = TextUtils.isEmpty(mRecommendTripPointViewModel.brandId)
        // With no brand id, the default is pay type 2 with click type 6 and no card. Because the
        // brand id is empty, the card-selection branch below is skipped and the observable is
        // notified instead.
        if (isEmptyBrandId) {
            payInfoModel = PayInfoModel()
            payInfoModel.selectPayType = 2
            payInfoModel.clickPayType = 6
        } else {
            val takeSpendBandId =
                    payData.paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId
            // A take-spend match sets type 512, and the used-card search is then skipped.
            if (!takeSpendBandId.isNullOrBlank()) {
                if (mRecommendTripPointViewModel.brandId == payData.paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId) {
                    tagBrandId = payData.paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId
                    selectPayType = 512
                }
            }
            if (selectPayType == 0) {
                if (mRecommendTripPointViewModel.status.contains("2")) {
                    if (!cacheBean.bankListOfUsed.isNullOrEmpty()) {
                        for (model in cacheBean.bankListOfUsed) {
                            // Once a card is found, the remaining entries are skipped, so the
                            // first matching card wins.
                            if (personalCard != null) {
                                continue
                            }
                            //绑卡id、银行编码和证件信息都一致时视为同一张卡
                            if (model.bankCardInfo.bindId == mRecommendTripPointViewModel.brandId) {
                                if (mRecommendTripPointViewModel.bankCode == model.bankCardInfo.bankCode
                                        && CreditCardUtil.isSamesCardinfoId(model.bankCardInfo.cardInfoId, mRecommendTripPointViewModel.cardInfoId, true)) {
                                    personalCard = model.clone()
                                }
                            }
                        }
                    }
                    if (personalCard != null) {
                        selectPayType = 2
                        tagBrandId = personalCard.bankCardInfo.bindId
                    }
                }
            }
            if (selectPayType != 0) {
                payInfoModel = PayInfoModel(selectPayType, personalCard, tagBrandId)
            } else {
                // When nothing matched, payInfoModel stays null. The new-card flow is started, and
                // defaultPayInfo below is set to null.
                NewCardInterceptor().go2CardBinWithDiscount(payData, null, "", "", false, true)
            }

        }
        cacheBean.defaultPayInfo = payInfoModel
        // This is reached only when a used card was found. It selects that clone as a credit card
        // and skips the generic update.
        if (cacheBean.defaultPayInfo?.selectPayType == 2 && payInfoModel?.selectCardModel != null && !TextUtils.isEmpty(mRecommendTripPointViewModel.brandId)) {
            PayOnBankSelectedListener(null).selectCreditCard(payData.paymentCacheBean, payData.paymentCacheBean?.defaultPayInfo?.selectCardModel, 0, true)
            return
        }
        // Observers receive the new default selection, which may be null when the new-card flow
        // was started.
        UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, cacheBean.defaultPayInfo, true)

    }
}
