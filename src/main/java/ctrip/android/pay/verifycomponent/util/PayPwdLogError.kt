/*
 * Lists the password component's warning events, each with the trace name, severity level, Chinese
 * description and business tag that sendWarnLog copies into a dev trace.
 */
package ctrip.android.pay.verifycomponent.util

enum class PayPwdLogError(val traceName: String, val errorlevel: String, val desc: String, val business: String) {
    PAY_SET_PASSWORD_TYPE_ERROR("o_pay_password_set_param_error", "P1", "设置密码传入source为空", "native_payment_password"),
    PAY_VERIFY_PASSWORD_PARAM_ERROR("o_pay_password_param_error", "P1", "验证密码组件requestID为空", "native_payment_password"),
    PAY_VERIFY_PASSWORD_TOKEN_ERROE("o_pay_password_token_error", "P1", "指纹验证touchPayToken为空", "native_payment_password"),
    PAY_ENCRYPT_PASSWORD_ERROR("o_pay_encrypt_password_error", "P1", "密码加密错误","native_payment_password"),
    PAY_VERIFY_PASSWORD_KGUID_ERROE("o_pay_password_kguid_error", "P1", "指纹验证kguid为空", "native_payment_password"),
    /**
     * Only the fingerprint ANR entry uses level P2; all the other entries are P1.
     */
    PAY_VERIFY_FINGER_ANR_ERROR("o_pay_password_finger_anr_error", "P2", "指纹验证疑似卡死", "native_payment_password")
}
