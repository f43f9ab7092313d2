/*
 * Calls a password entry view makes to its host; openFinger defaults to false.
 */
package ctrip.android.pay.view.fragment

interface IPayPasswordCallback {

    fun closeView()
    fun submit(password: String, openFinger: Boolean = false)
    fun forgetPasswordPage()
    fun backPressed()
    fun logInfo(): Map<String, Any>
}
