/*
 * Shared helpers for payment submission: one logs an action code after a user verification
 * succeeds, one shows a single-button alert, and two read a PaymentCacheBean to decide whether to
 * show a wallet reminder or go to bank SMS verification. The object holds no state, and each
 * function reads only its arguments.
 */
package ctrip.android.pay.view.utils

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.common.model.PayUserVerifyInfoModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

/**
 * 支付中公共方法
 */
object PaySubmitUtil {

    /**
     * 校验成功log
     */
    fun verifySuccessLogCode(payUserVerifyInfoModel: PayUserVerifyInfoModel?, orderInfo: PayOrderCommModel?) {
        // Fingerprint wins. When it is in use, the password is never checked, so a verification
        // carrying both gets only the fingerprint code.
        val isUseFingerPay = payUserVerifyInfoModel?.payUserVerifyModel?.isUseFingerPay == true
        val logCode = if (isUseFingerPay) {
            //指纹支付验证
            "pay_touchid_bankcard"
        } else {
            val password = payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password
            // A null or empty password leaves logCode empty, and then nothing is logged.
            if (!TextUtils.isEmpty(password)) {
                //密码验证
                "pay_password_bankcard"
            } else {
                ""
            }
        }
        if (!TextUtils.isEmpty(logCode)) {
            countLogCode(logCode, orderInfo)
        }
    }

    private fun countLogCode(code: String?, orderInfo: PayOrderCommModel?) {
        // Missing order fields fall back to 0L or empty strings in the log call.
        if (TextUtils.isEmpty(code)) return
        PayLogUtil.logAction(code,
            orderInfo?.orderId ?: 0L,
            orderInfo?.requestId ?: "",
            orderInfo?.merchantId ?: "")
    }

    /**
     * 弹出文案
     */
    fun showAlert(fragmentActivity: FragmentActivity?, result: Result<*>?, okBtnText: String? = PayResourcesUtil.getString(R.string.confirm), process: () -> Any = {}) {
        // Returns without showing anything when the activity is null, finishing or destroyed, and
        // in that case process never runs.
        if (fragmentActivity == null || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) return
        AlertUtils.showSingleButtonExcute(fragmentActivity, result?.message, okBtnText) { process() }
    }

    /**
     * 是否需要展示钱包余额提醒文案
     */
    fun isWalletUseReminder(cacheBean: PaymentCacheBean?): Boolean {
        // True only when these all hold: no travel ticket is both available and has a positive
        // usable price (a null list counts as none), the reminder flag is set, the selected type
        // is a third-party pay with its view model present, and the type does not contain 16384.
        return ((cacheBean?.giftCardViewPageModel?.travelTicketList?.let {
            it.asSequence()
                    .filterNot { travelTicket ->
                        !travelTicket.mIsAvailable || travelTicket.usePaymentPrice.priceValue <= 0
                    }
                    .toList()
                    .isNotEmpty()
        })
            ?: false).not()
            && cacheBean?.showWalletUseReminder == true
            && OrdinaryPayThirdUtils.isThirdPay(cacheBean.selectPayInfo?.selectPayType ?: 0)
            && cacheBean.selectThirdPayViewModel != null
            && PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 16384).not()

    }


    /**
     * 是否跳转到银行短信验证码界面
     */
    fun isVerifyBankSmsCode(cacheBean: PaymentCacheBean?): Boolean {
        if (cacheBean == null) {
            return false
        }
        // Only when the selected type contains type 2 do the card operation and the selected card
        // decide. Otherwise, as with a null cache bean, the result is false.
        return if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: -1, 2)) {
            RichVerificationHelper.needJump2SmsVerificationPage(cacheBean.cardViewPageModel?.operateEnum, cacheBean.selectPayInfo?.selectCardModel)
        } else {
            false
        }
    }
}
