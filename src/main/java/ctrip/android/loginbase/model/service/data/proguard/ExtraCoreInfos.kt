/*
 * Carries optional membership and amount data plus a free-form string map, each defaulting to a
 * non-null value.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class ExtraCoreInfos @JvmOverloads constructor(
    @JvmField var isSuperVip: Boolean? = false,
    var orderAmount: Int? = 0,
    var assetsAmount: Long? = 0,
    var otherInfos: Map<String, String>? = mutableMapOf()
) {

    /**
     * Treats a null flag as false.
     */
    fun isSuperVip(): Boolean {
        return isSuperVip ?: false
    }
}
