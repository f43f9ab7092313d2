/*
 * Holds a redirect: its method, target URL and key-value data.
 */
package trip.pay.sdk.threeds.model

import trip.pay.sdk.base.TripPayBaseModel

internal class TripPayThreeDSRedirect : TripPayBaseModel() {
    var method: String? = null
    var redirectUrl: String? = null
    var data: HashMap<String, String>? = null
}
