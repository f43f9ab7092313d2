/*
 * Lists set-password outcomes, each pairing a numeric code with a result message.
 */
package ctrip.android.pay.business.password.model

enum class PaySetPasswordResultStatus(val status: Int,val rmsg:String) {
    PASSWORD_SET_SUCCESS(1,"设置成功"),
    PASSWORD_SET_FAILED(2,"支付密码设置失败"),
    PASSWORD_SET_CANCEL(3,"取消"),
    PASSWORD_SET_RESOLVE_PARAMS_ERROR(4,"缺少必要参数"),
    PASSWORD_EXIST(5,"支付密码已存在")
}
