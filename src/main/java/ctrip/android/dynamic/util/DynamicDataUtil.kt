package ctrip.android.dynamic.util

import android.os.Build
import com.alibaba.fastjson.JSON
import ctrip.android.dynamic.bean.SoInfo
import ctrip.android.pkg.PackageDynamicSoManager
import ctrip.foundation.filestorage.CTFileStorageManager
import ctrip.foundation.filestorage.util.FileStorageUtil
import ctrip.foundation.storage.CTKVStorage
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * 动态化 SDK 数据操作工具类
 */
object DynamicDataUtil {
    /**
     * kv 使用的 domain
     */
    private const val KV_DYNAMIC_LOAD_DOMAIN = "dynamicLoad"

    /**
     * so 上次加载成功的 ABI 类型
     */
    private const val KV_DYNAMIC_SDK_LOAD_SUCCESS_ABI_TYPE = "sdkLoadSuccessAbiType"

    /**
     * 动态化 So 对应的 SDK 加载成功的版本
     */
    private const val KV_DYNAMIC_SDK_LOAD_SUCCESS_VERSION = "sdkLoadSuccessVersion"
    /**
     * Config 的文件名称
     */
    private const val CONFIG_FILE_NAME = "config.txt"
    /**
     * 动态化 SDK 的加载结果
     */
    private val dynamicLoadResultMap = ConcurrentHashMap<String, Boolean>()

    /**
     * 从文件读取 So 下载信息的 list 数据
     * @param dirPath so 所在的目录
     */
    fun readSoInfoListConfigFromFile(dirPath: String): MutableList<SoInfo>? {
        // A missing file or unreadable content gives null rather than an empty list.
        val configFile = File("$dirPath${File.separator}$CONFIG_FILE_NAME")
        if (!configFile.exists()) {
            return null
        }
        val jsonStr = DynamicFileUtil.readJsonStringFromFile(configFile) ?: return null
        return try {
            val configList = arrayListOf<SoInfo>()
            // Any parse error returns null. Entries without a name or md5 are dropped, so a valid
            // file can still give an empty list.
            val list = JSON.parseArray(jsonStr, SoInfo::class.java)
            for (soInfo in list) {
                if (soInfoFilter(soInfo)) {
                    configList.add(soInfo)
                }
            }
            configList
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 从 kv 存储中读取 json so 下载信息的 list 数据
     * @param sdkName 读取 so 的 SDK 类型名称
     */
    fun readSoInfoListConfigFromKV(sdkName: String): MutableList<SoInfo>? {
        // An empty string means nothing was stored for this sdkName, so the result is null.
        val jsonStr = reStorageString(getSoInfoListConfigStorageKey(sdkName), "")
        if (jsonStr.isNotEmpty()) {
            return try {
                val configList = arrayListOf<SoInfo>()
                val list = JSON.parseArray(jsonStr, SoInfo::class.java)
                for (soInfo in list) {
                    if (soInfoFilter(soInfo)) {
                        configList.add(soInfo)
                    }
                }
                configList
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * 获取设备支持的 ABI，获取顺序是上次成功加载的放在数组的第一位
     */
    fun getSupportAbis(): Array<String> {
        // The remembered ABI is shared by every SDK, not kept per sdkName. loadFailed removes it,
        // so the device order is used again.
        val lastLoadSuccessAbi = reStorageString(KV_DYNAMIC_LOAD_KEY_ABINAME, "")
        if (lastLoadSuccessAbi.isEmpty() || lastLoadSuccessAbi !in Build.SUPPORTED_ABIS) {
            return Build.SUPPORTED_ABIS
        }
        // Sized to the device list with at least one slot, so index 0 exists even if
        // SUPPORTED_ABIS is empty.
        val supportAbis = Array(Build.SUPPORTED_ABIS.size.coerceAtLeast(1)) { "" }
        supportAbis[0] = lastLoadSuccessAbi
        var index = 1
        // For example, device ABIs [arm64-v8a, armeabi-v7a, armeabi] with armeabi-v7a stored give
        // [armeabi-v7a, arm64-v8a, armeabi].
        Build.SUPPORTED_ABIS.forEach {
            if (lastLoadSuccessAbi != it) {
                supportAbis[index] = it
                index++
            }
        }
        return supportAbis
    }

    /**
     * 上次加载成功的 ABI 名称的 kv 存储 key
     */
    private const val KV_DYNAMIC_LOAD_KEY_ABINAME = "abiName"

    /**
     * 获取 so info list 数据的存储 key
     * @param sdkName so 对应的 SDK 名称
     */
    private fun getSoInfoListConfigStorageKey(sdkName: String) = "${sdkName}_soInfoListConfig"

    /**
     * 获取动态化 So 对应的 SDK 加载成功的版本的存储 key
     * @param sdkName so 对应的 SDK 名称
     */
    private fun getSdkLoadSuccessVersionStorageKey(sdkName: String) =
        "${sdkName}_$KV_DYNAMIC_SDK_LOAD_SUCCESS_VERSION"
    /**
     * 动态化 SDK 加载成功的处理：
     * 1. 保存 So 加载成功的版本号，在下次 So 加载时加载此版本
     * 2. 保存本次加载的 ABI 类型，在下次 So 加载时，加载此 ABI 的 So
     * 3. 删除已经成功安装的 So 包
     * 4. 删除旧版本的 So 文件夹
     * @param sdkName sdk 名称
     * @param abiName 当前 SDK 加载的 SO ABI类型
     * @param version SDK 的版本
     * @param isSoLoaded 是否真正执行了 so 加载
     */
    fun loadSuccess(sdkName: String, abiName: String, version: String, isSoLoaded: Boolean = true) {
        // With isSoLoaded false, the version and ABI are still saved, but the in-memory result is
        // left unchanged.
        if (isSoLoaded) {
            dynamicLoadResultMap[sdkName] = true
        }
        // This key orders getSupportAbis and is cleared on failure. The ABI-type key below stores
        // the same value but is never cleared here.
        storageString(KV_DYNAMIC_LOAD_KEY_ABINAME, abiName)
        storageSdkLoadSuccessVersion(sdkName, version)
        storageSdkLoadSuccessAbiType(abiName)
        // Runs after the version is saved. Zip removal is skipped while an install is running.
        deleteSoOriginZip(sdkName, abiName)
        deleteOlderSoFolder(sdkName, abiName, version)
    }
    /**
     * 动态化 SDK 加载失败的处理：
     * 1. 记录加载失败结果
     * 2. 重置 abi remap 列表，重新获取 Build.SUPPORTED_ABIS 作为数据源
     * 3. 清空已记录的加载成功版本号
     * 4. 删除下载目录里的文件
     */
    fun loadFailed(sdkName: String, abiName: String) {
        dynamicLoadResultMap[sdkName] = false
        // After these removals, getSupportAbis falls back to the Build order and
        // getSdkLoadSuccessVersion returns "0".
        removeKVKey(KV_DYNAMIC_LOAD_KEY_ABINAME)
        clearSdkLoadSuccessVersion(sdkName)
        deleteSoOriginFolder(sdkName, abiName)
    }

    /**
     * 当前 SDK 的动态化 So 是否加载成功
     */
    fun isLoadSuccess(sdkName: String): Boolean {
        // Results live only in memory, so a new process reports false until loadSuccess or
        // loadFailed runs.
        return dynamicLoadResultMap[sdkName] ?: false
    }

    /**
     * 保存 So 信息数据到 kv 存储中
     * @param sdkName so 的 SDK 名称
     * @param soInfoList 需要保存的 so 列表数据
     */
    fun storageSoInfoListConfig(sdkName: String, soInfoList: String) {
        storageString(getSoInfoListConfigStorageKey(sdkName), soInfoList)
    }

    /**
     * 保存加载成功的 SDK 的版本号到 kv 存储中
     * @param sdkName so 的 SDK 名称
     * @param version 加载成功的版本号
     */
    private fun storageSdkLoadSuccessVersion(sdkName: String, version: String) {
        storageString(getSdkLoadSuccessVersionStorageKey(sdkName), version)
    }

    /**
     * 从 kv 存储中获取当前版本号下 So 文件的版本号信息
     * @return 如果 So成功加载过，返回当前 SDK 版本最后一次成功加载的 So 版本，否则返回 0
     */
    fun getSdkLoadSuccessVersion(sdkName: String): String {
        return reStorageString(getSdkLoadSuccessVersionStorageKey(sdkName), "0")
    }

    /**
     * 清空已记录加载成功的版本号存储信息
     * @param sdkName so 加载的 SDK 名称
     */
    private fun clearSdkLoadSuccessVersion(sdkName: String) {
        removeKVKey(getSdkLoadSuccessVersionStorageKey(sdkName))
    }

    /**
     * 保存加载成功的 ABI 类型
     * @param abiType 加载成功的 So 支持的硬件设备类型
     */
    private fun storageSdkLoadSuccessAbiType(abiType: String) {
        storageString(getSdkLoadSuccessAbiTypeStorageKey(), abiType)
    }

    /**
     * 从 kv 存储中获取上次加载 SDK So 文件支持的硬件设备类型信息
     * @return 返回最后一次加载成功的 So 文件支持的硬件设备类型
     */
    fun getSdkLoadSuccessAbiType(): String {
        return reStorageString(getSdkLoadSuccessAbiTypeStorageKey(), "")
    }

    /**
     * 保存动态化数据到 KV 存储中
     */
    private fun storageString(key: String, value: String) {
        CTKVStorage.getInstance()
            .setString(KV_DYNAMIC_LOAD_DOMAIN, key, value)
    }

    /**
     * 获取 KV 存储中的数据
     * @param key kv 存储的 key
     * @param defaultValue 默认值
     */
    private fun reStorageString(key: String, defaultValue: String): String {
        return CTKVStorage.getInstance()
            .getString(KV_DYNAMIC_LOAD_DOMAIN, key, defaultValue)
    }

    /**
     * 删除指定 key 的 kv 数据
     */
    private fun removeKVKey(key: String) {
        CTKVStorage.getInstance()
            .remove(KV_DYNAMIC_LOAD_DOMAIN, key)
    }
    /**
     * 单个 So 的下载信息过滤器，过滤必须包含的信息项：md5、name
     */
    private fun soInfoFilter(soInfo: SoInfo?): Boolean {
        // Both name and md5 must be non-empty, and a null entry is rejected.
        return soInfo?.name.isNullOrEmpty().not() &&
                soInfo?.md5.isNullOrEmpty().not()
    }

    /**
     * 删除 SO 包路径下下载的 SO 压缩包，包路径：{存储根目录}/ctripDynamicSo/{abiName}.{sdkName}
     * @param sdkName so 对应的 SDK 名称
     * @param abiName so 压缩包对应的 ABI 类型
     */
    @JvmStatic
    fun deleteSoOriginZip(sdkName: String, abiName: String) {
        // Nothing is deleted while PackageDynamicSoManager reports an install in progress.
        if (PackageDynamicSoManager.sInstalling()) {
            return
        }
        try {
            // For arm64-v8a and sdk X the path is
            // {root}/ctripDynamicSo/arm64-v8a.X/arm64-v8a.X.zip.
            val soOriginZipPath = StringBuilder()
                .append(CTFileStorageManager.getInstance().getPath())
                .append(File.separator)
                .append("ctripDynamicSo")
                .append(File.separator)
                .append(abiName)
                .append(".").append(sdkName)
                .append(File.separator)
                .append(abiName)
                .append(".").append(sdkName)
                .append(".zip")
                .toString()
            FileStorageUtil.deleteRecursive(File(soOriginZipPath))
        } catch (e: Exception) {
            // Failures are only printed, and the caller continues.
            e.printStackTrace()
        }
    }

    /**
     * 删除除当前加载成功版本以外的 So 文件夹
     */
    private fun deleteOlderSoFolder(sdkName: String, abiName: String, version: String) {
        // LiveStream is kept under a LiveStream2 directory, while other SDKs use their own name.
        // The layout is {root}/{sdk dir}/{abiName}/{version}.
        val oldSdkSoDir = File(
            StringBuffer().append(CTFileStorageManager.getInstance().getPath())
                .append(File.separator)
                .append(if ("LiveStream" == sdkName) "LiveStream2" else sdkName)
                .append(File.separator).append(abiName).toString()
        )
        if (oldSdkSoDir.exists() && oldSdkSoDir.isDirectory) {
            val sdkSoFolders = oldSdkSoDir.listFiles()
            // listFiles returns null on an I/O error, which skips the cleanup.
            sdkSoFolders?.forEach {
                // Every entry not named exactly version is removed, files included. For version 3,
                // only the entry named 3 remains.
                if (it.name != version) {
                    FileStorageUtil.deleteRecursive(it)
                }
            }
        }
    }

    /**
     * 删除原始 SO 文件夹路径，之前下载的未安装的 so 会在这里
     */
    @JvmStatic
    fun deleteSoOriginFolder(sdkName: String, abiName: String) {
        // Same install guard as in deleteSoOriginZip.
        if (PackageDynamicSoManager.sInstalling()) {
            return
        }
        // The key matches generatePackageDownloadProductName, for example arm64-v8a.X.
        val pkgInfo = PackageDynamicSoManager.getPkginfoFromDownload("$abiName.$sdkName")
        if (pkgInfo != null) {
            try {
                // The folder is removed only when a download record exists but has no filePath.
                // With no record, nothing is deleted.
                if (pkgInfo.filePath.isNullOrEmpty()) {
                    val soOriginFolderPath = StringBuilder()
                        .append(CTFileStorageManager.getInstance().getPath())
                        .append(File.separator)
                        .append("ctripDynamicSo")
                        .append(File.separator)
                        .append(abiName)
                        .append(".").append(sdkName)
                        .toString()
                    val soOriginFolder = File(soOriginFolderPath)
                    FileStorageUtil.deleteRecursive(soOriginFolder)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取加载成功的 ABI 类型的存储 key
     */
    private fun getSdkLoadSuccessAbiTypeStorageKey(): String = KV_DYNAMIC_SDK_LOAD_SUCCESS_ABI_TYPE
}
