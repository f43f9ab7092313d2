/*
 * Keeps the card-related selection state cached in a PaymentCacheBean consistent. It syncs flag
 * bits in selectPayInfo.selectPayType with whether gift cards or trip points are in use, and
 * handles cancellation of a wallet bind-card flow by reloading the pay activity or resetting the
 * bind-card models. It also maps a bank card item's operation to a submit code and classifies
 * discount error codes.
 */
package ctrip.android.pay.bankcard.util

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.foundation.util.LogUtil

/**
 * PaymentCacheBean中缓存卡相关信息的工具类
 */
object PayCardUtil {

    /**
     * Sets bit 1 of selectPayType when a gift card is used and removes it otherwise. The
     * subtraction only runs when the bit is present, so it acts as a bit clear and cannot
     * underflow into other flags.
     */
    fun selectGiftCard(cacheBean: PaymentCacheBean?) {
        cacheBean ?: return
        val isUsedGiftCard = OrdinaryPayUtil.isUsedGiftCard(cacheBean)
        if (isUsedGiftCard) {
            val existsPayType = PaymentType.containPayType(
                cacheBean.selectPayInfo?.selectPayType ?: 0,
                1
            )
            if (!existsPayType) {
                cacheBean.selectPayInfo?.selectPayType = (cacheBean.selectPayInfo?.selectPayType ?: 0) or 1
            }
        } else if (PaymentType.containPayType(
                cacheBean.selectPayInfo?.selectPayType ?: 0,
                1
            )
        ) {
            cacheBean.selectPayInfo?.selectPayType = cacheBean.selectPayInfo?.selectPayType?.minus(1)
        }
    }

    /**
     * This works like selectGiftCard, but for the 0x200000 bit and PayUtil.isUsedTripPoint.
     */
    fun selectTripPoint(cacheBean: PaymentCacheBean?) {
        cacheBean ?: return
        val isUsedTripPoint = PayUtil.isUsedTripPoint(cacheBean)
        if (isUsedTripPoint) {
            cacheBean.selectPayInfo?.let { it.selectPayType = it.selectPayType or 0x200000 }
        } else if (PaymentType.containPayType(
                cacheBean.selectPayInfo?.selectPayType ?: 0,
                0x200000
            )
        ) {
            cacheBean.selectPayInfo?.selectPayType = cacheBean.selectPayInfo?.selectPayType?.minus(
                0x200000
            )
        }
    }

    /**
     * The trace is logged before the null check, so it is recorded even when nothing else happens.
     * Only wallet bind-card selections are acted on.
     */
    fun cancelPay(cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?) {
        val payOrderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logDevTrace(
            "o_pay_cancelPay",
            PayLogUtil.getTraceExt(payOrderCommModel)
        )
        LogUtil.d("pay", "PayCardUtil--cancelPay")
        if (cacheBean == null || fragmentActivity == null) {
            return
        }
        val isWalletBindCard = cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard ?: false
        if (isWalletBindCard) {
            val isSecondRouteSuccess = cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.isSecondRouteSuccess ?: false
            // An unfinished second route inside CtripOrdinaryPayActivity reloads the whole
            // activity after a toast. Every other wallet case, including other activity types,
            // only clears the bind-card models.
            if (!isSecondRouteSuccess && fragmentActivity is CtripOrdinaryPayActivity) {
                val orderInfoModel = cacheBean.orderInfoModel
                PayLogUtil.logDevTrace(
                    "o_pay_bindCard_getPaymentList",
                    PayLogUtil.getTraceExt(orderInfoModel?.payOrderCommModel)
                )
                LogUtil.d("pay", "PayCardUtil--cancelPay--reload")
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_reload_102))
                fragmentActivity.reloadOrdinaryPayActivity()
            } else {
                LogUtil.d("pay", "PayCardUtil--cancelPay--clear")
                clearWalletBindCardModel(cacheBean)
            }
        }
    }


    /**
     * With isRestPayType, the previous selection is restored first and a clone of its card is
     * copied into cardViewPageModel. This lets the resets below act on the restored objects.
     */
    fun clearWalletBindCardModel(cacheBean: PaymentCacheBean?, isRestPayType: Boolean = false) {
        if (isRestPayType) {
            cacheBean?.selectPayInfo = cacheBean?.preSelectPayInfoModel
            cacheBean?.cardViewPageModel?.selectCreditCard = cacheBean?.selectPayInfo?.selectCardModel?.clone()
        }
        val payOrderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logDevTrace(
            "o_pay_bindCard_walletClear",
            PayLogUtil.getTraceExt(payOrderCommModel)
        )
        LogUtil.d("pay", "PayCardUtil--clearWalletBindCardModel")
        // Each card gets its own fresh WalletBindCardModel, because after a clone the two cards
        // are separate objects that each need resetting.
        cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel = WalletBindCardModel()
        cacheBean?.cardViewPageModel?.selectCreditCard?.walletBindCardModel = WalletBindCardModel()
    }

    /**
     * A null item or a null bankCardInfo yields 0. Otherwise the operation goes through an
     * intermediate code that is then collapsed into a submit type.
     */
    fun buildSubmitOperateType(bankCardItemModel: BankCardItemModel?): Int {
        bankCardItemModel?.let {
            if (it.bankCardInfo == null) {
                return 0
            }
        } ?: return 0
        val type = when (bankCardItemModel.operateEnum) {
            PayCardOperateEnum.HAS_REALNAME -> 1
            PayCardOperateEnum.ADD -> 2
            PayCardOperateEnum.UPDATE -> 3
            PayCardOperateEnum.UPDATEPHONE -> 4
            PayCardOperateEnum.REBIND_CARD -> 5
            PayCardOperateEnum.COMMON_CARD -> 6
            PayCardOperateEnum.CHECK -> 7
            else -> -1
        }
        return when (type) {
            // For example, ADD maps to 2, which gives 1 when no card verification is needed and 4
            // when it is. COMMON_CARD, CHECK and unmapped operations all fall through to 5.
            1, 2 -> if (bankCardItemModel.isNeedVerifyCardInfo) 4 else 1
            3, 4, 5 -> 4
            else -> 5
        }
    }

    /**
     * Returns true only for the error codes 31 through 35 inclusive.
     */
    fun discountUnavailable(errorCode: Int): Boolean {
        return when(errorCode) {
            31,
            32,
            33,
            34,
            35 -> true
            else -> false
        }
    }
}
