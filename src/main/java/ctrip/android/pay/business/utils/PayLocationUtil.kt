/*
 * Builds a list holding exactly one coordinate, taken from the cached location as strings. When no
 * coordinate is cached, that one element keeps its default latitude and longitude.
 */
package ctrip.android.pay.business.utils

import ctrip.android.location.CTLocationUtil
import ctrip.android.pay.foundation.server.model.BasicCoordinateModel

object PayLocationUtil {
    fun buildLocationInfo(): ArrayList<BasicCoordinateModel> {
        return arrayListOf(
            BasicCoordinateModel().apply {
                val locationInfo = CTLocationUtil.getCachedCoordinate()
                if (locationInfo != null) {
                    this.latitude = locationInfo.latitude.toString()
                    this.longitude = locationInfo.longitude.toString()
                }
            }
        )
    }
}
