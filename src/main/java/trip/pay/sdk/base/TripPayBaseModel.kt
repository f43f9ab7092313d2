package trip.pay.sdk.base

import java.io.Serializable

/**
 * Open with no members, so each subclass inherits only the java.io.Serializable marker.
 */
open class TripPayBaseModel : Serializable
