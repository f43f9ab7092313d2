/*
 * Carries the 3DS step data that the fragment reads back from its arguments with getSerializable:
 * merchant identifiers used for logging, the nextStep handed to the presenter, redirect fields and
 * a device timeout.
 */
package trip.pay.sdk.threeds.model

import trip.pay.sdk.base.TripPayBaseModel
import trip.pay.sdk.model.TripPayThreeDSMethod

internal class TripPayThreeDSModel(
        var jws: String?,
        var locale: String?,
        var pspReference: String?,
        /**业务端merchantid*/
        var merchantId: String?,
        var merchantOrderId: String?,
        var nextStep: TripPayThreeDSMethod?,
        var method: String?,
        var redirectUrl: String?,
        var data: HashMap<String, String>?,
        var dFReferenceId: String?,
        var merchantReference: String?,
        var uId: String?,
        /**webview启动发送结果的超时时间*/
        var deviceTimeOut: Long?
) : TripPayBaseModel() {
}
