/*
 * Holds one download request: the SDK and ABI names are fixed, while the load type and optional
 * listener can be reassigned.
 */
package ctrip.android.dynamic.bean

import ctrip.android.dynamic.manager.inner.OnDynamicStatusChangeListener

data class DynamicDownloadTaskParam(
    val sdkName: String,
    val abiName: String,
    var dynamicLoadType: DynamicLoadType,
    var statusChangeListener: OnDynamicStatusChangeListener?
)
