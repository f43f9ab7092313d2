/*
 * Request callbacks: a pre-request hook, then an error code, exception or typed result.
 */
package trip.pay.sdk.base

interface IPayBaseInteractorListener<T> {
    fun onRequestBefore();
    fun onError(errorCode: Int?);
    fun onFailure(exception: Exception?);
    fun onSuccess(result: T?);
}
