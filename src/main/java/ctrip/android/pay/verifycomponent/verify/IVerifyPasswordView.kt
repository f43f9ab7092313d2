package ctrip.android.pay.verifycomponent.verify

/**
 * 输入密码框
 */
interface IVerifyPasswordView {
    // 获取短信成功
    fun getSMSSuccess()

    // 获取短信失败
    fun getSMSFailed()
}
