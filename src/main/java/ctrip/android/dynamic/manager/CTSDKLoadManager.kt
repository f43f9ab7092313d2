/*
 * Sends each SDK to one of two loading paths, chosen by DynamicFileUtil.getSDKLoadType. Type 0
 * uses the dynamic path through DynamicTaskManager or DynamicLoadManager. Any other value,
 * including null, loads the bundled libraries through CTSystemLoadManager. Every entry point reads
 * the type again, so a changed setting affects the next call.
 */
package ctrip.android.dynamic.manager

import android.content.Context
import ctrip.android.dynamic.bean.DyLoadResult
import ctrip.android.dynamic.manager.inner.CTSystemLoadManager
import ctrip.android.dynamic.manager.inner.DynamicLoadManager
import ctrip.android.dynamic.manager.inner.DynamicTaskManager
import ctrip.android.dynamic.util.DynamicFileUtil

object CTSDKLoadManager {

    @JvmStatic
    fun preLoad(context: Context, sdkName: String) {
        val type = DynamicFileUtil.getSDKLoadType(sdkName)
        // A null type counts the same as a non-zero type here, so an SDK with no type setting
        // loads locally.
        if (type == null || type != 0) {
            CTSystemLoadManager.loadLocalSDKByConfig(sdkName)
        } else {
            DynamicTaskManager.getInstance().sdkLoadBackground(context, sdkName)
        }
    }

    @JvmStatic
    fun checkSDKLoad(context: Context, sdkName: String, delayLoadTime: Long? = 0L): Boolean {
        val type = DynamicFileUtil.getSDKLoadType(sdkName)
        // The local branch does not use the boolean from loadLocalSDKByConfig and always returns
        // true.
        return if (type == null || type != 0) {
            CTSystemLoadManager.loadLocalSDKByConfig(sdkName)
            true
        } else {
            DynamicTaskManager.getInstance().sdkCheckAndLoad(context, sdkName, delayLoadTime)
        }
    }

    @JvmStatic
    fun checkSDKLoad(context: Context, sdkName: String): Boolean {
        return checkSDKLoad(context, sdkName, 0L)
    }

    @JvmStatic
    fun getLoadSuccessSoPath(context: Context, sdkName: String, defaultSoPath: String?): String? {
        // Non-dynamic types return defaultSoPath unchanged. For type 0, the default is replaced by
        // the dynamic path, or by null if the SDK has not loaded.
        var soPath: String? = defaultSoPath
        val type = DynamicFileUtil.getSDKLoadType(sdkName)
        if (type != null && type == 0) {
            soPath = if (DynamicLoadManager.getInstance().checkSdkLoad(context, sdkName, false)) {
                DynamicLoadManager.getInstance().getSoPath(context, sdkName)
            } else {
                null
            }
        }
        return soPath
    }

    @JvmStatic
    fun blockingSDKLoad(context: Context, sdkName: String, resultListener: IDynamicLoadResultListener?) {
        val type = DynamicFileUtil.getSDKLoadType(sdkName)
        if (type == null || type != 0) {
            CTSystemLoadManager.loadLocalSDKByConfig(sdkName)
            // Success is reported right away, whatever loadLocalSDKByConfig returned.
            resultListener?.onLoadResult(DyLoadResult.RESULT_SUCCESS, sdkName)
        } else {
            DynamicTaskManager.getInstance().sdkLoadFront(context, sdkName, true, resultListener)
        }
    }
}
