/*
 * Receives the outcome of IPayPassword.setPassword as a single nullable string.
 */
package ctrip.android.pay.paybase.utils.password

interface IPayPasswordCallback {
    fun callback(responseMap: String?)
}
