/*
 * Turns one POST to a named pay service into calls on the caller's listener. It reports the start,
 * then either the parsed model on success, the exception on failure, or an error code. The object
 * holds no state, so each call stands alone.
 */
package trip.pay.sdk.threeds

import okhttp3.Request
import okhttp3.Response
import trip.pay.sdk.base.IPayBaseInteractorListener
import trip.pay.sdk.base.TripPayNetworkBaseModel
import trip.pay.sdk.network.BaseCallback
import trip.pay.sdk.network.TripPayOkHttpHelper

/**
 * Posts a 3-D Secure step (submitDeviceInfo, paymentRedirectExecution) to the pay SDK service and
 * hands the answer on.
 */
internal object TripPayThreeDSInteractor {

    fun postServiceInfo(serviceName: String, requestBody: String, listener: IPayBaseInteractorListener<TripPayNetworkBaseModel>) {
        TripPayOkHttpHelper.post(serviceName, requestBody, object : BaseCallback<TripPayNetworkBaseModel>() {
            override fun onRequestBefore() {
                listener.onRequestBefore()
            }

            override fun onSuccess(response: Response, result: TripPayNetworkBaseModel) {
                listener.onSuccess(result)
            }

            override fun onFailure(request: Request, e: Exception?) {
                listener.onFailure(e)
            }

            // Only the code reaches the listener; the response and exception are dropped here, and
            // the response is also dropped on success.
            override fun onError(response: Response, errorCode: Int, e: Exception?) {
                listener.onError(errorCode)
            }
        })
    }
}
