/*
 * Receives a typed response on success, or a message and code on failure.
 */
package ctrip.android.pay.foundation.provider

interface PayHttpAdapterCallback<T> {
    fun onSucceed(response: T?)
    fun onFailed(message: String?, errorCode: Int?)
}
