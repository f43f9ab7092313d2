/*
 * Callback that receives a load result for an SDK name, with optional extra data.
 */
package ctrip.android.dynamic.manager

import ctrip.android.dynamic.bean.DyLoadResult

interface IDynamicLoadResultListener {
    fun onLoadResult(result: DyLoadResult, sdkName: String, data: String? = null)
}
