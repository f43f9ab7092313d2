/*
 * Callback through which a caller receives an error text to show.
 */
package ctrip.android.pay.business.password

interface PaySetErrorListener {

    fun showErrorMessage(error: String?)
}
