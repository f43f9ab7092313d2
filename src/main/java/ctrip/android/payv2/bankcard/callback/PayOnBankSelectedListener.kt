/*
 * Handles a bank card being picked in ordinary pay by writing a new PayInfoModel and
 * CardViewPageModel into the shared PaymentCacheBean, then notifying
 * UpdateSelectPayDataObservable. When the card came from a card-bin lookup, it is also turned into
 * a PayTypeModel and passed to OrdinaryPayUtil.addNewCard. It may then open the card half-screen
 * page through the interceptor after a delay. selectPayInfo must be set before the page model is
 * built, because the page model reads its card from selectPayInfo.
 */
package ctrip.android.payv2.bankcard.callback

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.OnBankSelectListener
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.CardViewPageModel
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.foundation.util.threadUtils.ThreadUtils

class PayOnBankSelectedListener(private val data: IPayInterceptor.Data?) : OnBankSelectListener {

    override fun onBankSelected(selectCreditCard: BankCardItemModel?, isClickExpandBtn: Boolean, currentDiscountModel: PayDiscountInfo?, isFromCardBin: Boolean) {
        // Nothing happens without interceptor data, a cache bean and a card.
        if (data == null || null == data!!.paymentCacheBean || null == selectCreditCard) {
            return
        }
        var model: PayTypeModel? = null
        // Only the card-bin path builds a PayTypeModel; otherwise it stays null and addNewCard is
        // skipped.
        if (isFromCardBin) {
            model = OrdinaryPayUtil.payTypeModelTrans(data!!.paymentCacheBean, selectCreditCard, currentDiscountModel, true)
        }
        selectCreditCard(data!!.paymentCacheBean, selectCreditCard, 0, true, isFromCardBin, model)
        if(isFromCardBin){
            go2CardHalfFragment()
        }
    }

    /**
     * 选中某种支付方式
     *
     * @param isUpdateHeader 是否更新页面
     */
    fun selectCreditCard(cacheBean: PaymentCacheBean?, selectCreditCard: BankCardItemModel?, clickPayType: Int = 0, isUpdateHeader: Boolean = true, isFromFullCardNO: Boolean = false, payTypeModel: PayTypeModel? = null) {
        if (null == cacheBean ) {
           return
        }

        if (null != selectCreditCard) {
            val payInfoModel = PayInfoModel()
            // The pay type is 3 when a gift card is in use, otherwise 2.
            payInfoModel.selectPayType = if (OrdinaryPayUtil.isUsedGiftCard(cacheBean)) 3 else 2
            payInfoModel.selectCardModel = selectCreditCard
            payInfoModel.brandId = selectCreditCard.bankCardInfo.brandId
            // Reaching a card by full card number also marks it new, and initPageCardOperateEnum
            // on the next line reads this flag, so the order matters.
            payInfoModel.selectCardModel.isNewCard = (selectCreditCard.isNewCard || isFromFullCardNO)
            payInfoModel.selectCardModel.operateEnum = initPageCardOperateEnum(selectCreditCard)
            payInfoModel.clickPayType = clickPayType
            cacheBean.selectPayInfo = payInfoModel

            // Must follow the assignment of selectPayInfo, which this call reads.
            initCardViewPageModel(cacheBean)

            if(isFromFullCardNO && payTypeModel != null){
                payTypeModel.payInfoModel = payInfoModel
                OrdinaryPayUtil.addNewCard(data, payTypeModel)
            }

            // CardUtil may replace the operate enum for first orders; a non-null result is written
            // to both the page model and its selected card.
            val operateEnum = CardUtil.updateFirstOrderOperateEnum(cacheBean, cacheBean.cardViewPageModel?.operateEnum)
            if (operateEnum != null) {
                cacheBean.cardViewPageModel?.selectCreditCard?.operateEnum = operateEnum
                cacheBean.cardViewPageModel?.operateEnum = operateEnum
            }

            // Observers are notified last, so they see the fully built selection.
            UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, payInfoModel, isUpdateHeader)
        }
    }

    /**
     * 初始化页面操作枚举类型
     *
     * @param creditCard
     */
    private fun initPageCardOperateEnum(creditCard: BankCardItemModel?): PayCardOperateEnum? {
        return if (null == creditCard) {
            null
        } else {
            if (creditCard.isNewCard) {
                PayCardOperateEnum.ADD
            } else {
                // A new card gives ADD, a status containing "1" gives UPDATE, and every other case
                // gives CHECK. For example, status "12" gives UPDATE because "1" is tested first.
                val canUpdate = null != creditCard.bankCardInfo && null != creditCard.bankCardInfo.status && creditCard.bankCardInfo.status.contains("1")
                if (canUpdate) {
                    PayCardOperateEnum.UPDATE
                } else if (null != creditCard.bankCardInfo && null != creditCard.bankCardInfo.status && creditCard.bankCardInfo.status.contains("2")) {
                    PayCardOperateEnum.CHECK
                } else {
                    PayCardOperateEnum.CHECK
                }
            }
        }
    }

    private fun initCardViewPageModel(payData: PaymentCacheBean?) {
        // A fresh page model replaces the old one on every selection, dropping any earlier nested
        // page state.
        val pageModel = CardViewPageModel()
        pageModel.selectCreditCard = payData?.selectPayInfo?.selectCardModel
        pageModel.operateEnum = payData?.selectPayInfo?.selectCardModel?.operateEnum
        payData?.cardViewPageModel = pageModel
    }

    /**
     * 更新支付卡的操作类型
     *
     * @param operate
     */
    fun updateOperateEnum(cacheBean: PaymentCacheBean?, operate: PayCardOperateEnum?) {
        if (null == cacheBean) {
            return
        }
        // Also syncs isNewCard on the nested card info; if the page model chain is null, the
        // update silently does nothing.
        cacheBean.cardViewPageModel?.operateEnum = operate

        val cardInfoModel = cacheBean.cardViewPageModel?.bankCardPageModel?.cardInfoModel
        cardInfoModel?.isNewCard = CardUtil.isNewCard(operate)
    }

    /**
     * 所选卡不支持积分且不支持分期时，延迟打开卡半屏页
     */
    fun go2CardHalfFragment() {
        var hasPoint = false
        if(null != data && null != data?.paymentCacheBean && null != data?.paymentCacheBean?.selectPayInfo && null != data?.paymentCacheBean?.selectPayInfo?.selectCardModel) {
            val selectCardModel = data?.paymentCacheBean?.selectPayInfo?.selectCardModel
            // A missing pointSupported value counts as no point support.
            hasPoint = selectCardModel?.pointInfo?.pointSupported ?: false
        }

        // The half-screen page opens only when the card supports neither points nor installments,
        // posted 500 ms later through ThreadUtils.
        if(!hasPoint && !PayCardStageUtils.isCreditCardSupportInstallment(data?.paymentCacheBean?.selectPayInfo?.selectCardModel, data?.paymentCacheBean?.cardInstallmentList)){
            ThreadUtils.postDelayed( Runnable { go2CardHalfFragment(data) }, 500 )
        }
    }

    private fun go2CardHalfFragment(data: IPayInterceptor.Data?) {
        // Does nothing when there is no ordinaryPayCardInterceptor.
        data?.ordinaryPayCardInterceptor?.intercept(data)
    }
}
