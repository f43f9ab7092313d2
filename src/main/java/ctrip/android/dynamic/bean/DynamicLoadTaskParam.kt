/*
 * Holds one SDK load request; currentLoadingAbiType starts as null unless given, and can be
 * assigned after construction.
 */
package ctrip.android.dynamic.bean

import ctrip.android.dynamic.manager.inner.OnDynamicStatusChangeListener
import ctrip.foundation.ProguardKeep

@ProguardKeep
data class DynamicLoadTaskParam(
    val sdkName: String,
    var dynamicLoadType: DynamicLoadType,
    var statusChangeListener: OnDynamicStatusChangeListener?,
    var currentLoadingAbiType: String? = null // 当前需要加载数据的abiType
){

}
