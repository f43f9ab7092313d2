/*
 * Turns the coordinate cached by CtripPayInit into the request models of two different APIs. Each
 * call reads the cache afresh through getCachedCoordinate, which returns null when nothing is
 * cached.
 */
package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.http.model.BasicCoordinate
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.BasicCoordinateModel
import ctrip.android.pay.foundation.util.ViewUtil.checkString
import ctrip.android.pay.foundation.viewmodel.CTPayLocation
import java.math.BigDecimal

object PayLocationUtil {

    fun getCachedCoordinate(): CTPayLocation? {
        return CtripPayInit.getCachedCoordinate()?.let {
            CTPayLocation(it.first, it.second)
        }
    }

    fun getCoordinateList(): ArrayList<BasicCoordinate> {
        // Always returns exactly one element; with no cached coordinate it is a BasicCoordinate
        // with none of the three fields set.
        return arrayListOf(BasicCoordinate().apply {
            getCachedCoordinate()?.let {
                // The coordinate type is read from a separate cache entry, so it comes from a
                // different call than latitude and longitude.
                coordinateType = CtripPayInit.getCachedCoordinateType().checkString()
                latitude = BigDecimal(it.latitude)
                longitude = BigDecimal(it.longitude)
            }
        })
    }

    /**
     * The cached coordinate in the form the SOTP list search sends it; empty when none is cached.
     */
    fun buildLocationInfo(): ArrayList<BasicCoordinateModel> {
        val list = ArrayList<BasicCoordinateModel>()
        getCachedCoordinate()?.let {
            list.add(BasicCoordinateModel().apply {
                // This model takes latitude and longitude as strings rather than BigDecimal.
                latitude = it.latitude.toString()
                longitude = it.longitude.toString()
            })
        }
        return list
    }
}
