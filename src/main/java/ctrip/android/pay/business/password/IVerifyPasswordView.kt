/*
 * Lets an SMS fetching step report its outcome back to the password view.
 */
package ctrip.android.pay.business.password

interface IVerifyPasswordView {
    /**
     * 获取SMS成功
     */
    fun getSMSSuccess()

    /**
     * 获取SMS失败
     */
    fun getSMSFailed()
}
