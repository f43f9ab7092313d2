/*
 * Loads an SDK's bundled native libraries with System.loadLibrary. The per-ABI library list comes
 * from the local config file. SDKs of type 0 are refused, since they use the dynamic path.
 */
package ctrip.android.dynamic.manager.inner

import ctrip.android.dynamic.bean.SoInfo
import ctrip.android.dynamic.util.DynamicFileUtil
import ctrip.foundation.FoundationLibConfig

object CTSystemLoadManager {

    /**
     * 根据 config 配置在 local 中加载 so
     */
    fun loadLocalSDKByConfig(sdkName: String): Boolean {
        val type = DynamicFileUtil.getSDKLoadType(sdkName)
        if (type != null && type == 0) {
            return false
        }
        val list: List<SoInfo>? = DynamicFileUtil.readLocalSoInfoConfigArray(
                sdkName, FoundationLibConfig.getBaseInfoProvider().abiType)
        if (list == null) {
            return false
        }
        // Libraries load in ascending weight, so weights 2 and 1 load the weight-1 library first.
        // all stops at the first failure, and libraries already loaded stay loaded. An empty list
        // returns true.
        return list.sortedBy { it.weight }.all { loadSoBySystem(it.name) }
    }

    private fun loadSoBySystem(soName: String?): Boolean {
        if (soName.isNullOrEmpty()) {
            return false
        }
        // Only these two errors are caught and turned into false; any other throwable propagates.
        return try {
            System.loadLibrary(standardizationSoName(soName))
            true
        } catch (e: SecurityException) {
            e.printStackTrace()
            false
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Turns a file name into the form loadLibrary expects: "libabc.so" becomes "abc", and "abc" is
     * left unchanged.
     */
    private fun standardizationSoName(soName: String): String {
        var name: String = soName
        when {
            name.startsWith("lib") -> {
                name = name.substring(3)
            }
        }
        when {
            name.endsWith(".so") -> {
                name = name.substring(0, name.length - 3)
            }
        }
        return name
    }
}
