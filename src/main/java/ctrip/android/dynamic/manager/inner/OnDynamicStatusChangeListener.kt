/*
 * Single-method callback receiving each load status change with its ABI name, SDK name, version
 * and optional extra data.
 */
package ctrip.android.dynamic.manager.inner

import ctrip.android.dynamic.status.DynamicLoadStatus

fun interface OnDynamicStatusChangeListener {
    fun onStatusChange(
        status: DynamicLoadStatus,
        abiName: String,
        sdkName: String,
        version: String,
        data: String?
    )
}
