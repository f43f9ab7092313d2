/*
 * Turns a bank-card selection into cashier state held in a shared PaymentCacheBean. onBankSelected
 * calls selectCreditCard, which builds a PayInfoModel and stores it as selectPayInfo. It then
 * rebuilds cardViewPageModel from it, may override the operate enum through CardUtil, and
 * publishes the change through UpdateSelectPayDataObservable. When the card comes from the
 * card-bin path before the cashier opens, the card is also registered as a new card. The card
 * half-screen is then opened after a delay, unless the card supports points or installments.
 */
package ctrip.android.pay.bankcard.callback

import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.OnBankSelectListener
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.util.threadUtils.ThreadUtils

class PayOnBankSelectedListener(private val data: IPayInterceptor.Data?): OnBankSelectListener {

    override fun onBankSelected(
        selectCreditCard: BankCardItemModel?,
        isNewCard: Boolean,
        currentDiscountModel: PayDiscountInfo?,
        isFromCardBin: Boolean
    ) {
        // Does nothing unless the interceptor data, its cache bean and the selected card are all
        // present.
        if (null != data && null != data.paymentCacheBean && null != selectCreditCard) {
            val payTypeModel: PayTypeModel? =
                if (isFromCardBin) {
                    OrdinaryPayUtil.payTypeModelTrans(data.paymentCacheBean, selectCreditCard, currentDiscountModel, true)
                } else {
                    null
                }
            //如果选择收银台前的卡bin，这时选中的keycard展示
            selectCreditCard(data.paymentCacheBean, selectCreditCard, isFromCardBin = isFromCardBin, payTypeModelTrans = payTypeModel)
            // Must run after selectCreditCard, since go2CardHalfFragment reads the selectPayInfo
            // written there.
            if (isFromCardBin) {
                go2CardHalfFragment()
            }
        }
    }


    /**
     * @param cacheBean 缓存
     * @param selectCreditCard 点击的卡片
     * @param clickPayType 原支付方式PayType
     * @param isNotify 是否通知刷新选中的支付数据
     * @param isFromCardBin 是否是收银台之前得进入卡bin逻辑
     */
    fun selectCreditCard(cacheBean: PaymentCacheBean?, selectCreditCard: BankCardItemModel?, clickPayType:Int = 0, isNotify: Boolean = true, isFromCardBin:Boolean = false, payTypeModelTrans: PayTypeModel? = null) {
        // 刷新前端后，更新缓存中数据
        if (cacheBean == null) {
            // A null card also makes the apply block below a no-op, so nothing changes in either
            // case.
            return
        }
        selectCreditCard?.apply {

            val payInfoModel = PayInfoModel().apply {
                // Pay type 3 is used when a gift card is in use, otherwise 2.
                selectPayType = if (OrdinaryPayUtil.isUsedGiftCard(cacheBean)) {
                    3
                } else {
                    2
                }
                this.selectCardModel = selectCreditCard
                brandId = selectCreditCard.bankCardInfo.brandId
                // selectCardModel is the same object as selectCreditCard, so a card-bin selection
                // is marked new before the enum is derived and therefore gets ADD.
                selectCardModel.isNewCard = selectCreditCard.isNewCard || isFromCardBin
                selectCardModel.operateEnum =
                    initPageCardOperateEnum(selectCreditCard)
                this.clickPayType = clickPayType
            }

            // Has to be stored before initCardViewPageModel, which reads the card and enum back
            // from selectPayInfo.
            cacheBean.selectPayInfo = payInfoModel

            // 在生成缓存cardPageModel
            initCardViewPageModel(cacheBean)

            //点击收银台前卡bin逻辑
            if (isFromCardBin && null != payTypeModelTrans) {
                // Links the same PayInfoModel to the card-bin pay type before it is passed to
                // addNewCard with this listener's data.
                payTypeModelTrans.payInfoModel = payInfoModel
                OrdinaryPayUtil.addNewCard(data, payTypeModelTrans)
            }

            // 修改operateEnum
            val updateOperateEnum =
                CardUtil.updateFirstOrderOperateEnum(cacheBean, cacheBean.cardViewPageModel?.operateEnum)
            // A non-null override replaces the enum both on the page model and on its selected
            // card, keeping the two in step.
            if (updateOperateEnum != null) {
                cacheBean.cardViewPageModel?.selectCreditCard?.operateEnum = updateOperateEnum
                cacheBean.cardViewPageModel?.operateEnum = updateOperateEnum
            }
            // isNotify is passed through so callers can update the cache without notifying
            // observers.
            UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, payInfoModel, isNotify)
        }
    }


    private fun initPageCardOperateEnum(selectCreditCard: BankCardItemModel?): PayCardOperateEnum? {
        if (selectCreditCard == null) {
            return null
        }
        // Checks run in order: a new card gives ADD, a status containing "1" gives UPDATE, and
        // every other card gives CHECK. So status "12" gives UPDATE because "1" is tested first.
        return when {
            selectCreditCard.isNewCard -> PayCardOperateEnum.ADD
            selectCreditCard.bankCardInfo?.status?.contains("1") == true -> PayCardOperateEnum.UPDATE
            selectCreditCard.bankCardInfo?.status?.contains("2") == true -> PayCardOperateEnum.CHECK
            else -> PayCardOperateEnum.CHECK
        }
    }

    /**
     * 创建cardViewPageModel
     */
    private fun initCardViewPageModel(cacheBean: PaymentCacheBean?) {
        val cardViewPageModel = CardViewPageModel()
        cardViewPageModel.selectCreditCard = cacheBean?.selectPayInfo?.selectCardModel
        cardViewPageModel.operateEnum = cacheBean?.selectPayInfo?.selectCardModel?.operateEnum
        // Replaces any previous page model, dropping whatever it held, such as bankCardPageModel.
        cacheBean?.cardViewPageModel = cardViewPageModel
    }

    fun updateOperateEnum(cacheBean: PaymentCacheBean?, operate: PayCardOperateEnum?) {
        if (cacheBean == null) {
            return
        }
        cacheBean.cardViewPageModel?.operateEnum = operate
        // The nested card's new-card flag follows the operate enum through CardUtil.isNewCard;
        // nothing changes if any link in the chain is null.
        cacheBean.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = CardUtil.isNewCard(operate)

    }

    fun go2CardHalfFragment() {
        // 不支持积分且不支持分期时，延迟进入卡片半屏
        if (!(data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.pointSupported ?: false)) {
            // A missing pointInfo counts as points not supported, so the installment check still
            // runs.
            val isCreditCardSupportInstallment = PayCardStageUtils.isCreditCardSupportInstallment(
                data?.paymentCacheBean?.selectPayInfo?.selectCardModel,
                data?.paymentCacheBean?.cardInstallmentList
            )
            if (isCreditCardSupportInstallment) {
                return
            }
        } else {
            return
        }
        // The interceptor runs 500 ms later on ThreadUtils' delayed post, reading data as it
        // stands at that moment.
        ThreadUtils.postDelayed(Runnable {
            go2CardHalfFragment(data)
        }, 500)
    }

    private fun go2CardHalfFragment(data: IPayInterceptor.Data?) {
        // Does nothing if data or its ordinary-pay card interceptor is null.
        data?.ordinaryPayCardInterceptor?.intercept(data)
    }
}
