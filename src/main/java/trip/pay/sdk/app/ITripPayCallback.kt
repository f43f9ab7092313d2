/*
 * Receives the payment result as JSON text, or an empty string.
 */
package trip.pay.sdk.app

interface ITripPayCallback {

    fun onResult(result: String)
}
