/*
 * Holds the selected payment choice for the whole app and broadcasts it to registered observers,
 * such as PayDataObserver subclasses. Callers store a PaymentCacheBean with setPaymentCacheBean
 * first, because the one-argument updateSelectPayData uses it. updateSelectPayData resets
 * installment state when the pay type or card changes. It then stores a clone of the new
 * PayInfoModel in both the cache bean and currentPayInfoModel, refreshes the selected third-party
 * view model and notifies observers unless told not to. notifyUpdateView can also be called on its
 * own to rebroadcast the last model.
 */
package ctrip.android.payv2.observer

import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayViewModel

import java.util.Observable

object UpdateSelectPayDataObservable : Observable() {

    private var mCacheBean: PaymentCacheBean? = null
    var currentPayInfoModel: PayInfoModel? = null
        private set
    private var ordinaryPayEvent: String = ""

    fun setPaymentCacheBean(cacheBean: PaymentCacheBean?) {
        mCacheBean = cacheBean
    }

    fun updateSelectPayData(payInfo: PayInfoModel?, isNotify: Boolean = true) {
        updateSelectPayData(mCacheBean, payInfo, isNotify)
    }

    fun updateSelectPayData(cacheBean: PaymentCacheBean?, payInfo: PayInfoModel?, isNotify: Boolean = true) {
        if (cacheBean == null || payInfo == null) return
        // The installment count is reset to -1 only when the incoming type is not 2097152 and
        // either the pay type differs or the card is a different used card for which the new-card
        // check reports a change.
        if (payInfo.selectPayType != 2097152 &&
                (cacheBean.selectPayInfo.selectPayType != payInfo.selectPayType || (
                        !CardUtil.isSameUsedCard(cacheBean.selectPayInfo.selectCardModel, payInfo.selectCardModel) &&
                                CardUtil.isNewCardChanged(cacheBean.selectPayInfo, payInfo)))) { // 支付方式/卡改变，重置分期信息
            cacheBean.selectedInsNum = -1
        }

        cacheBean.cardInstallemtModel.selectedInstallmentDetail = null // 清空已选的分期详情
        updatePayInfoModel(cacheBean = cacheBean, payInfo = payInfo)

        // 普通支付判断是否选择的是三方支付
        if (OrdinaryPayThirdUtils.isThirdPay(cacheBean.selectPayInfo?.selectPayType ?: 0)) {
            cacheBean.selectThirdPayViewModel = cacheBean.getThirdPayViewModelByPayType(
                cacheBean.selectPayInfo?.selectPayType ?: 0,
                cacheBean.selectPayInfo?.brandId
            )
            // 三方支付类型为4时，子类型同样设为4
            if (cacheBean.selectThirdPayViewModel?.payType == 4) {
                cacheBean.selectThirdPayViewModel?.thirdSubPayType = 4
            }
        } else {
            cacheBean.selectThirdPayViewModel = ThirdPayViewModel()
        }


        if (isNotify) {
            notifyUpdateView(currentPayInfoModel)
        }
    }

    private fun updatePayInfoModel(cacheBean: PaymentCacheBean?, payInfo: PayInfoModel?) {
        // A clone of payInfo, not payInfo itself, goes into both the cache bean and
        // currentPayInfoModel. When the trip-point check passes and the bit is not yet present,
        // 0x200000 (the same value as 2097152) is OR-ed into the clone's pay type.
        val model = payInfo?.clone()
        if (model != null && PayUtil.isUsedTripPoint(mCacheBean) &&
            !PaymentType.containPayType(model.selectPayType, 2097152)) {
            model.selectPayType = model.selectPayType or 0x200000
        }
        cacheBean?.selectPayInfo = model
        currentPayInfoModel = model
    }

    fun notifyUpdateView(payInfo: PayInfoModel? = null) {
        var info: PayInfoModel? = payInfo
        // A null argument rebroadcasts the stored model, and a non-null one replaces it first.
        // setChanged must come before notifyObservers, because java.util.Observable sends nothing
        // while its changed flag is unset.
        if (info == null) {
            info = currentPayInfoModel
        } else {
            currentPayInfoModel = info
        }
        setChanged()
        notifyObservers(info)
    }

    fun clear() {

    }

    fun setEvent(event: String) {
        this.ordinaryPayEvent = event
    }

    fun getEvent(): String {
        return this.ordinaryPayEvent
    }
}
