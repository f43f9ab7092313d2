/*
 * Holds one process-wide selected payment state and broadcasts it to java.util.Observer instances.
 * Callers store a cache bean with setPaymentCacheBean, and then updateSelectPayData records a
 * selection into it. That call also resets the installment choice and the third-party sub-type,
 * then notifies observers with the stored clone. clear drops the bean and model, so the
 * single-argument update returns early until a new bean is set.
 */
package ctrip.android.pay.observer

import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel

import java.util.Observable

/**
 * 被观察者 常规支付
 */
object UpdateSelectPayDataObservable : Observable() {
    /**
     * Read by the single-argument overload.
     */
    private var mCacheBean: PaymentCacheBean? = null
    /**
     * The JvmName renames stop this getter from clashing on the JVM with the explicit
     * getCurrentPayInfoModel function.
     */
    @get:JvmName("currentPayInfo")
    var currentPayInfoModel: PayInfoModel? = null
        /**
         * Only updatePayInfoModel, notifyUpdateView and clear change this model.
         */
        private set

    /**
     * Renaming these accessors stops them from clashing with the explicit getEvent and setEvent
     * functions.
     */
    @get:JvmName("eventName")
    @set:JvmName("eventName")
    var event: String = ""
        set(value) {
            field = value
        }

    fun getCurrentPayInfoModel(): PayInfoModel? = currentPayInfoModel

    fun getEvent(): String = event

    fun setEvent(event: String) {
        this.event = event
    }

    /**
     * 缓存paymentCacheBean
     */
    fun setPaymentCacheBean(cacheBean: PaymentCacheBean?) {
        mCacheBean = cacheBean
    }

    fun updateSelectPayData(payInfo: PayInfoModel?, isNotify: Boolean = true) {
        updateSelectPayData(mCacheBean, payInfo, isNotify)
    }

    /**
     * 更新选择状态
     */
    fun updateSelectPayData(
        cacheBean: PaymentCacheBean?,
        payInfo: PayInfoModel?,
        isNotify: Boolean = true
    ) {
        // A null bean or null selection returns at once, without changing state or notifying.
        if (cacheBean == null || payInfo == null) return
        // For example, a cached type of 2 and a new type of 4 reset selectedInsNum. A new type of
        // 2097152 never resets it.
        if (payInfo.selectPayType != 2097152 &&
            (cacheBean.selectPayInfo.selectPayType != payInfo.selectPayType || (!CardUtil.isSameUsedCard(
                    cacheBean.selectPayInfo.selectCardModel, payInfo.selectCardModel
                ) && CardUtil.isNewCardChanged(cacheBean.selectPayInfo, payInfo)))) {
            // 切换支付方式，或者 支付方式一致的情况下，切换了信用卡
            cacheBean.selectedInsNum = -1
        }
        // Cleared on every accepted call, even when the selection is unchanged.
        cacheBean.cardInstallemtModel.selectedInstallmentDetail = null
        updatePayInfoModel(cacheBean, payInfo)
        // 有选择的支付方式，并且该支付方式为第三方支付，赋值第三方支付子支付类型
        if (OrdinaryPayThirdUtils.isThirdPay(cacheBean.selectPayInfo?.selectPayType ?: 0)) {
            // Reads the type back from the updated selectPayInfo, so any bit added for points is
            // included.
            cacheBean.selectThirdPayViewModel =
                cacheBean.getThirdPayViewModelByPayType(
                    cacheBean.selectPayInfo?.selectPayType ?: 0,
                    cacheBean.selectPayInfo?.brandId
                )
            // 支付类型为4时，子支付类型同样赋值为4
            if (cacheBean.selectThirdPayViewModel?.payType == 4) {
                cacheBean.selectThirdPayViewModel?.thirdSubPayType = 4
            }
        } else {
            // 如果选中的是非第三方支付，则重置第三方支付子支付类型
            cacheBean.selectThirdPayViewModel = ThirdPayViewModel()
        }
        // With isNotify false the bean and currentPayInfoModel are still updated, but no observer
        // runs.
        if (isNotify) {
            notifyUpdateView(currentPayInfoModel)
        }

    }

    /**
     * 更新支付方式选择状态
     * 使用积分时，追加对应的支付类型
     */
    private fun updatePayInfoModel(
        cacheBean: PaymentCacheBean?,
        payInfo: PayInfoModel?
    ) {
        // 拷贝一份，避免修改传入的支付信息
        val payInfoModel = payInfo?.clone()
        // This checks the cacheBean argument.
        if (payInfoModel != null && PayUtil.isUsedTripPoint(cacheBean) &&
            !PaymentType.containPayType(payInfoModel.selectPayType, 2097152)) {
            // 0x200000 equals 2097152. For example, type 4 with points in use becomes 0x200004.
            payInfoModel.selectPayType = payInfoModel.selectPayType or 0x200000
        }
        // The bean and currentPayInfoModel share the same clone, so later edits through one are
        // visible through the other.
        cacheBean?.selectPayInfo = payInfoModel
        currentPayInfoModel = payInfoModel
    }

    fun notifyUpdateView(payInfo: PayInfoModel? = null) {
        // A null argument re-broadcasts the last stored model.
        currentPayInfoModel = payInfo ?: currentPayInfoModel
        // Observable.notifyObservers does nothing unless setChanged is called first.
        setChanged()
        notifyObservers(currentPayInfoModel)
    }

    fun clear() {
        mCacheBean = null
        currentPayInfoModel = null
    }
}
