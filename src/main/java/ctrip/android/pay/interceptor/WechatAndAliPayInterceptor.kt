/*
 * Handles the pay types the code marks as WeChat (8) and Alipay (4). A pending wallet reminder
 * makes either branch return false without submitting. Otherwise it calls proceed and returns
 * true. A WeChat selection without the app installed shows an alert tagged TAG_INSTALL_WECHAT and
 * returns true without submitting.
 */
package ctrip.android.pay.interceptor

import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.PaySubmitUtil

class WechatAndAliPayInterceptor : IPayInterceptor {
    private val TAG_INSTALL_WECHAT = "tag_install_wechat"
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        val paymentCacheBean = data?.paymentCacheBean
        val selectPaymentType = paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        // 微信
        if (PaymentType.containPayType(selectPaymentType, 8)) {
            if (ThirdPayUtils.isWXpayInstalled()) {
                if (PaySubmitUtil.isWalletUseReminder(paymentCacheBean)) {
                    return false
                } else {
                    // 提交微信支付
                    data?.proceed()
                    return true
                }

            } else {
                PayUtil.showWeChatIsNotInstallAlert(data?.fragmentActivity, TAG_INSTALL_WECHAT)
                return true
            }
        }
        // 支付宝
        val selectPaymentType2 = paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        // 微信支付与支付宝的提交是相同的
        if (PaymentType.containPayType(selectPaymentType2, 4)) {
            if (PaySubmitUtil.isWalletUseReminder(paymentCacheBean)) {
                return false
            } else {
                data?.proceed()
                return true
            }
        }
        return false
    }
}
