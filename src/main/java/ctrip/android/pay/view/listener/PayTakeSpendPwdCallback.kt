/*
 * Callbacks for a spend password flow: whether a password exists, check service failure, resume,
 * and the final pay result.
 */
package ctrip.android.pay.view.listener

interface PayTakeSpendPwdCallback {

    fun go2verifyPwd(isExistPwd: Boolean)

    fun sendPasswordCheckServiceFailed(errorCode: Int?, errorMsg: String?)

    fun onResume()

    fun paySuccess()

    fun payFailed()
}
