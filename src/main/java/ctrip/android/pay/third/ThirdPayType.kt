/*
 * Enum pairing each pay option with the task type string exposed as payType.
 */
package ctrip.android.pay.third

enum class ThirdPayType(@PayThidType var payType: String) {
    UNION_PAY(PayThidType.UNION_PAY),
    HUAWEI_PAY(PayThidType.UNION_PAY),
    SAMSUNG_PAY(PayThidType.UNION_PAY),
    MI_PAY(PayThidType.UNION_PAY),
    Wechat_Pay("WechatTask");

}
