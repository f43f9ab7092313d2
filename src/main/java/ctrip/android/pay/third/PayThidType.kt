/*
 * Marks String fields and parameters that hold third-party pay type names, with the check kept at
 * source level only. The constants ending in Task are simple class names that PayThirdFactory
 * loads from ctrip.android.pay.thirdtask. PayThirdAPI routes HUAWEI_PAY, MI_PAY and SAMSUNG_PAY to
 * PHONE_PAY instead.
 */
package ctrip.android.pay.third

/**
 * 支付方式
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(
    AnnotationRetention.SOURCE
)

annotation class PayThidType {
    companion object {
        const val WECHAT_PAY = "PayWechatTask"
        const val DY_PAY = "DyPayTask"
        const val UNION_PAY = "UnionPayTask"
        const val CMB_PAY = "CmbPayTask"
        const val HUAWEI_PAY = "HuaweiPay"
        const val SAMSUNG_PAY = "SamsungPay"
        const val MI_PAY = "MiPay"
        const val PHONE_PAY = "PhonePayTask"
    }
}
