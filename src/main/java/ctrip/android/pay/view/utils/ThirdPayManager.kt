package ctrip.android.pay.view.utils

/**
 * Some names differ from their values, e.g. SamsungPay is "SXPAY" and CMBMobile is
 * "EB_CMB_ONENET".
 */
object ThirdPayManager {

    const val CMBMobile = "EB_CMB_ONENET"//招行一网通
    const val MiPay = "MiPay" //小米
    const val HuaweiPay = "HuaweiPay" //华为
    const val SamsungPay = "SXPAY" //三星
    const val QuickPass = "QuickPass" //云闪付
    const val WechatScanCode = "WechatScanCode" //微信支付码
    const val EB_MobileAlipay = "EB_MobileAlipay" //阿里支付宝
    const val OGP_WechatScanCode = "OGP_WechatScanCode" //微信国际支付码
    const val OGP_Alipay = "OGP_Alipay" //阿里国际支付宝app支付
}
