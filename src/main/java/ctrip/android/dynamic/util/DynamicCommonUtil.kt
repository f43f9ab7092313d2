package ctrip.android.dynamic.util

import ctrip.android.dynamic.bean.DynamicLoadType
import ctrip.android.pkg.PackageModel

/**
 * 动态化SDK动态化工具类
 */
object DynamicCommonUtil {
    /**
     * 根据动态化加载类型，获取当前 So 下载的优先级
     * @param dynamicLoadType 动态化加载类型
     */
    fun generatePriority(dynamicLoadType: DynamicLoadType): PackageModel.QueuePriority {
        // Only preloads download at Normal priority; every other load type gets VeryHigh.
        return when (dynamicLoadType) {
            DynamicLoadType.TYPE_PRE_LOAD -> {
                PackageModel.QueuePriority.Normal
            }
            else -> {
                PackageModel.QueuePriority.VeryHigh
            }
        }
    }

    /**
     * 生成 So 的 ProductName
     * @param abiName so 文件的 ABI 类型
     * @param sdkName so 文件对应的 sdkName
     */
    fun generatePackageDownloadProductName(
        abiName: String,
        sdkName: String
    ): String {
        // For example, abiName arm64-v8a and sdkName X give arm64-v8a.X, the same key used to look
        // up the download record.
        return "$abiName.$sdkName"
    }

}
