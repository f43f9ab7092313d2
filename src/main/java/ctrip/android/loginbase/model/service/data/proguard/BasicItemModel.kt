/*
 * Holds an integer type code paired with an optional string value.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
class BasicItemModel {
    @JvmField
    var itemType: Int = 0

    @JvmField
    var itemValue: String? = null
}
