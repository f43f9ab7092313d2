/*
 * Tags an alarm's user-info map with up to eight optional dimension strings, each written under
 * its own fixed key.
 */
package ctrip.foundation.util

object UBTLogInfoUtil {

    /**
     * Puts each non-empty dimension into userInfo (or a new map) under its "_extra_" key.
     */
    @JvmStatic
    @JvmOverloads
    fun wrapUserInfoForAlarm(
        userInfo: MutableMap<String, Any>?,
        dim1: String = "",
        dim2: String = "",
        dim3: String = "",
        dim4: String = "",
        dimA: String = "",
        dimB: String = "",
        dimC: String = "",
        dimD: String = ""
    ): Map<String, *> {
        // A non-null userInfo is changed in place, so the caller's map gains the keys; a null one
        // gets a fresh HashMap instead.
        val map = userInfo ?: HashMap()

        // Empty strings, the defaults, are skipped, so an existing key of that name keeps its old
        // value. For example, passing only dim1 = "net" adds just _extra_dim1 = net.
        if (dim1.isNotEmpty()) {
            map["_extra_dim1"] = dim1
        }
        if (dim2.isNotEmpty()) {
            map["_extra_dim2"] = dim2
        }
        if (dim3.isNotEmpty()) {
            map["_extra_dim3"] = dim3
        }
        if (dim4.isNotEmpty()) {
            map["_extra_dim4"] = dim4
        }
        if (dimA.isNotEmpty()) {
            map["_extra_dimA"] = dimA
        }
        if (dimB.isNotEmpty()) {
            map["_extra_dimB"] = dimB
        }
        if (dimC.isNotEmpty()) {
            map["_extra_dimC"] = dimC
        }
        if (dimD.isNotEmpty()) {
            map["_extra_dimD"] = dimD
        }
        // When userInfo was non-null, this is that same object.
        return map
    }

}
