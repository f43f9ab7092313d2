/*
 * These helpers act on a shared PaymentCacheBean. They keep the payment-type bit flags in
 * selectPayInfo.selectPayType in step with whether a gift card or points are in use. They also
 * handle payment cancellation and map a bank card item to a submit operate code. cancelPay either
 * reloads the ordinary pay activity or resets the wallet bind-card data through
 * clearWalletBindCardModel. If selectPayInfo is null, every flag assignment is skipped by the safe
 * calls.
 */
package ctrip.android.payv2.bankcard.util

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.foundation.util.LogUtil

object PayCardUtil {

    /**
     * 选中礼品卡
     */
    fun selectGiftCard(cacheBean: PaymentCacheBean?) {
        // A null cache bean makes this a no-op.
        cacheBean ?: return
        // 1：礼品卡支付类型位
        if (OrdinaryPayUtil.isUsedGiftCard(cacheBean)) {
            val isContainGift = PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType
                ?: 0, 1)
            // The bit is added only when it is absent, so the flag value is not changed twice.
            if (!isContainGift) {
                cacheBean.selectPayInfo?.selectPayType = (cacheBean.selectPayInfo?.selectPayType
                    ?: 0) or 1
            }
        } else {
            val isContainGift = PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType
                ?: 0, 1)
            if (isContainGift) {
                // Subtracting 1 clears the bit only because the check above confirmed it is set;
                // for example, 5 becomes 4.
                cacheBean.selectPayInfo?.selectPayType = cacheBean.selectPayInfo?.selectPayType?.minus(1)
            }
        }
    }

    /**
     * 选中积分
     */
    fun selectTripPoint(cacheBean: PaymentCacheBean?) {
        cacheBean ?: return
        // 2097152：积分支付类型位
        if (PayUtil.isUsedTripPoint(cacheBean)) {
            // OR-ing an already-set bit leaves the value unchanged, so no containment check is
            // needed before setting it.
            cacheBean.selectPayInfo?.selectPayType = (cacheBean.selectPayInfo?.selectPayType
                ?: 0) or 2097152
        } else {
            val isContainPoint = PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType
                ?: 0, 2097152)
            if (isContainPoint) {
                // The subtraction clears the bit because the containment check guarantees it is
                // set.
                cacheBean.selectPayInfo?.selectPayType = cacheBean.selectPayInfo?.selectPayType?.minus(2097152)
            }
        }
    }

    /**
     * 取消支付的处理
     */
    fun cancelPay(cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?) {
        // The trace is logged even when either argument is null.
        PayLogUtil.logDevTrace("o_pay_cancelPay", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        LogUtil.d("pay", "PayCardUtil--cancelPay")
        if (cacheBean != null && fragmentActivity != null) {
            val isWalletBindCard = cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard
                    ?: false
            //如果是钱包绑卡且二次路由未成功，需要重新加载支付页
            if (isWalletBindCard) {
                val secondRouteSuccess = cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.isSecondRouteSuccess
                        ?: false
                // A reload happens only when second routing has not succeeded and the host is
                // CtripOrdinaryPayActivity. Every other wallet bind-card case clears the bind-card
                // data instead.
                if (!secondRouteSuccess && fragmentActivity is CtripOrdinaryPayActivity) {
                    PayLogUtil.logDevTrace("o_pay_bindCard_getPaymentList", PayLogUtil.getTraceExt(cacheBean.orderInfoModel?.payOrderCommModel))
                    LogUtil.d("pay", "PayCardUtil--cancelPay--reload")
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_reload_102))
                    fragmentActivity.reloadOrdinaryPayActivity()
                    // Returning here skips clearing the bind-card data.
                    return
                } else {
                    LogUtil.d("pay", "PayCardUtil--cancelPay--clear")
                    clearWalletBindCardModel(cacheBean)
                }
            }
        }
    }

    /**
     * 清除付款卡的钱包绑卡数据
     */
    fun clearWalletBindCardModel(cacheBean: PaymentCacheBean?) {
        PayLogUtil.logDevTrace("o_pay_bindCard_walletClear", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        LogUtil.d("pay", "PayCardUtil--clearWalletBindCardModel")
        // Both the selected card and the card view page's selected credit card get a fresh
        // WalletBindCardModel, so the two copies agree.
        cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel = WalletBindCardModel()
        cacheBean?.cardViewPageModel?.selectCreditCard?.walletBindCardModel = WalletBindCardModel()
    }

    /**
     * Returns 0 when the item or its bankCardInfo is null. HAS_REALNAME and ADD give 1, or 4 when
     * card info must be verified. UPDATE, UPDATEPHONE and REBIND_CARD give 4, and any other
     * operate enum gives 5.
     */
    fun buildSubmitOperateType(bankCardItemModel: BankCardItemModel?): Int {
        bankCardItemModel ?: return 0
        bankCardItemModel.bankCardInfo ?: return 0
        return when (bankCardItemModel.operateEnum) {
            PayCardOperateEnum.HAS_REALNAME, PayCardOperateEnum.ADD -> {
                if (!bankCardItemModel.isNeedVerifyCardInfo) {
                    1
                } else 4
            }
            PayCardOperateEnum.UPDATE, PayCardOperateEnum.UPDATEPHONE, PayCardOperateEnum.REBIND_CARD -> 4
            else -> 5
        }
    }
    fun discountUnavailable(errorCode: Int): Boolean {
        // True only for error codes 31 through 35 inclusive.
        return errorCode == 31 || errorCode == 32 || errorCode == 33 || errorCode == 34 || errorCode == 35
    }
}
