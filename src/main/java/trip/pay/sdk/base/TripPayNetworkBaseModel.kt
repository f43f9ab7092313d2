package trip.pay.sdk.base

/**
 * A JWS in its JSON form, as the pay SDK service answers and as the 3-D Secure tokens come: the
 * Base64URL payload with its protected header and signature.
 */
class TripPayNetworkBaseModel : TripPayBaseModel() {
    var payload: String? = null
    var protected: String? = null
    var signature: String? = null
}
