/*
 * Model carrying one nullable tip text, read-only after construction.
 */
package trip.pay.sdk.model

import trip.pay.sdk.base.TripPayBaseModel

class TripExtInfoModel(val tipText: String?) : TripPayBaseModel() {
}
