/*
 * Handles the pay type containing 16384, which the class comment marks as WeChat pay-for-me. It
 * never calls proceed. It claims the request only to show the unsupported mixed-pay alert.
 */
package ctrip.android.pay.interceptor

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

/**
 * 微信代付拦截器
 * */
class WechatHelpPayInterceptor:IPayInterceptor {
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        if (data == null) return false
        val paymentCacheBean = data.paymentCacheBean
        val selectPaymentType = paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (!PaymentType.containPayType(selectPaymentType, 16384)) return false
        // 特殊情况的处理
        return handleSpecialScene(data.paymentCacheBean)
    }

    /**
     * @return true:已弹出提示并拦截 false:不拦截
     * */
    private fun handleSpecialScene(paymentCacheBean: PaymentCacheBean?) : Boolean{
        // Only an exact 0L passes through. A null bean or null gift card page model makes this
        // comparison false, so the alert is shown. For example, 0L returns false, while 500L or
        // null shows the alert and returns true.
        if(paymentCacheBean?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee == 0L) {
            return false
        }
        // 使用了礼品卡金额时，微信代付不支持混合支付

        AlertUtils.showErrorInfo(CtripPayInit.getCurrentFragmentActivity(), paymentCacheBean?.getStringFromTextList("31000101-daifu-mixpay-unspport"), PayResourcesUtil.getString(R.string.pay_yes_i_know), "") { }

        return true
    }
}
