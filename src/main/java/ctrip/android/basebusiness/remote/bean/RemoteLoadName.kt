/*
 * Holds remote module names; the object is marked ProguardKeep.
 */
package ctrip.android.basebusiness.remote.bean

import ctrip.foundation.ProguardKeep

/**
 * 远程模块的 name
 */
@ProguardKeep
object RemoteLoadName {
    const val NAME_CT_TRIP_TOOLS = "CTTripTools"
}
