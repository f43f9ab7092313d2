/*
 * Callback for the result of signing an agreement, with three outcomes: success, unknown, or an
 * exception that carries an Int code.
 */
package ctrip.android.pay.light.common.callback

interface IAgreementSignedResult {


    // 成功
    fun onSuccess()

    fun onUnknown()

    // 异常
    fun exception(code: Int)

}
