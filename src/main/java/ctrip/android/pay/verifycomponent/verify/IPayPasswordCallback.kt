/*
 * Lists the events a password screen reports: back, submit with an openFinger flag defaulting to
 * false, forgot-password, close, show, and a log-data map.
 */
package ctrip.android.pay.verifycomponent.verify

interface IPayPasswordCallback {
    fun backPressed()
    fun submit(password: String, openFinger: Boolean = false)
    fun forgetPasswordPage()
    fun closeView()
    fun showFragment()
    fun logInfo(): MutableMap<String, Any?>
}
