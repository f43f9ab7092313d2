/*
 * Lists the SMS verification actions: request a code, verify a possibly null code, and
 * lossSmsCode.
 */
package ctrip.android.pay.verifycomponent.verify

interface IPayVerifySMSView {
    fun requestSMSCode()
    fun verifySMSCode(code: String?)
    fun lossSmsCode()
}
