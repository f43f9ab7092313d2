/*
 * Resolves, downloads, unpacks and loads per-ABI native SDK packages, and unzips downloaded
 * resource archives. It ties together the package downloader, the file utilities, DySoLoadManager
 * and the load records kept in DynamicDataUtil. Each download method starts on a background
 * thread. Its package callback compares the newest package id with the recorded local one, then
 * either hands the new zip to soLoadManager or falls back to the local copy. Results pass through
 * wrapper listeners, which update DynamicStatusManager, record success or failure, remove finished
 * tasks from DynamicTaskManager and then forward to the caller's listener.
 */
package ctrip.android.dynamic.manager.inner

import android.content.Context
import android.os.Build
import ctrip.android.dynamic.bean.DyAbiTypeMapping
import ctrip.android.dynamic.bean.DynamicDownloadTaskParam
import ctrip.android.dynamic.bean.DynamicLoadError
import ctrip.android.dynamic.bean.DynamicLoadTaskParam
import ctrip.android.dynamic.status.DynamicLoadStatus
import ctrip.android.dynamic.util.DynamicCommonUtil
import ctrip.android.dynamic.util.DynamicDataUtil
import ctrip.android.dynamic.util.DynamicFileUtil
import ctrip.android.dynamic.util.DynamicTraceUtil
import ctrip.android.pkg.Error
import ctrip.android.pkg.PackageDownloadListener
import ctrip.android.pkg.PackageDynamicSoManager
import ctrip.android.pkg.PackageManager
import ctrip.android.pkg.PackageModel
import ctrip.business.filedownloader.FileDownloader
import ctrip.foundation.sdkload.CTSystemLoadConfigProvider
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.File

@Suppress("DEPRECATION")
class DynamicLoadManager private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): DynamicLoadManager = DynamicLoadManager.Holder.instance
    }

    /**
     * Shared helper that checks, unzips and loads so directories for all download and check paths
     * below.
     */
    private val soLoadManager = DySoLoadManager.getInstance()

    /**
     * 加载STFilter资源
     */
    fun loadSTFilterRes(context: Context): String? {
        // Delegates to loadRes with the fixed key "st_filter", so it returns the unzip path or
        // null under the same rules.
        return loadRes(context, "st_filter")
    }

    /**
     * 加载动态资源
     * @param context 上下文
     * @param resKey 资源key
     * @return 资源解压后的路径，失败返回null
     */
    @Synchronized
    fun loadRes(context: Context, resKey: String): String? {
        DynamicTraceUtil.traceDynamicLoadResMethodCall(resKey)
        // The version is constant, so the unzip path depends only on resKey. Once that directory
        // exists, every later call returns it without consulting the downloader.
        val version = "1.0.0"
        val resUnzipPath = DynamicFileUtil.getResUnzipPath(context, resKey, version)
        val resDir = File(resUnzipPath)
        // Only the directory's existence is checked here; its contents are not inspected.
        if (resDir.exists()) { // res已经解压好, 直接返回
            return resUnzipPath
        }
        // Nothing is downloaded from here. If the downloader has not finished the key, the caller
        // gets null and must try again later.
        if (!FileDownloader.getInstance().isDone(resKey)) { // 资源包还未下载好
            DynamicTraceUtil.traceDynamicLoadResZipUnReady(resKey)
            return null
        }
        val filePath = FileDownloader.getInstance().getFilePath(resKey)
        // The archive is extracted into the same path checked above, so a successful unzip makes
        // the next call return at the existence check.
        val success = DynamicFileUtil.unZipFile(filePath, resUnzipPath)
        return if (success) {
            DynamicTraceUtil.traceDynamicLoadResSuccess(resKey, version)
            resUnzipPath
        } else {
            DynamicTraceUtil.traceDynamicLoadResFailed(resKey, version)
            null
        }
    }


    /**
     * 从本地加载并检查so是否加载成功
     * 注意：没有配置so时直接返回true
     */
    @JvmOverloads
    fun checkSdkLoad(context: Context, sdkName: String, ifBackLoading: Boolean = true): Boolean {
        DynamicTraceUtil.traceCheckSDKLoadMethodCall(sdkName, ifBackLoading)
        // The ABI type comes from a single record that takes no sdkName, while the package id is
        // looked up per SDK. These two values build the same path that getSoPath returns.
        val abiTypeStr = DynamicDataUtil.getSdkLoadSuccessAbiType()
        val packageId = DynamicDataUtil.getSdkLoadSuccessVersion(sdkName)
        val soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, sdkName, packageId)
        val soInfoConfigList = CTSystemLoadConfigProvider.getInstance().soInfoConfigList
        // When no so configuration exists at all, the SDK counts as loaded before any record or
        // file is checked.
        if (soInfoConfigList.isNullOrEmpty()) {
            DynamicTraceUtil.traceCheckSDKLoadMethodResult(sdkName, true, ifBackLoading)
            return true
        }
        
        // A recorded successful load short-circuits the check, even if the save directory no
        // longer exists.
        if (DynamicDataUtil.isLoadSuccess(sdkName)) {
            DynamicTraceUtil.traceCheckSDKLoadMethodResult(sdkName, true, ifBackLoading)
            return true
        }
        
        // 本地没有这个包，意味着也没有来自本地的成功加载
        if (!File(soSavePath).exists()) {
            DynamicTraceUtil.traceCheckSDKLoadMethodResult(sdkName, false, ifBackLoading)
            return false
        }

        // Only reached when the config list is non-empty, there is no success record, and the
        // directory exists.
        val success = soLoadManager.checkLoadSo(context, abiTypeStr, sdkName, packageId, soSavePath)
        DynamicTraceUtil.traceCheckSDKLoadMethodResult(sdkName, success, ifBackLoading)
        if (!success) {
            DynamicTraceUtil.traceDynamicCheckLoadSoFromLocalFailed(abiTypeStr, sdkName, packageId, DynamicLoadError.ERROR_SO_LOAD_CHECK_FAILED.message, ifBackLoading)
            // Deleting the directory makes the next call fail at the existence check instead of
            // retrying a broken copy, until a new download writes it again.
            DynamicFileUtil.clearDir(soSavePath) // 如果加载不成功，就删除文件夹
        }
        return success
    }

    /**
     * 获取so本地存储的路径
     */
    fun getSoPath(context: Context, sdkName: String): String {
        // Builds the path from the last successful ABI type and package id, without checking that
        // it exists. It matches the path checkSdkLoad tests.
        val abiType = DynamicDataUtil.getSdkLoadSuccessAbiType()
        val packageId = DynamicDataUtil.getSdkLoadSuccessVersion(sdkName)
        val soSavePath = DynamicFileUtil.getSoSavePath(context, abiType, sdkName, packageId)
        return soSavePath
    }


    /**
     * 获取so本地存储的路径
     * @param abiNameOrigin 原始abiName，会先映射为对应的abi类型
     */
    fun getDownloadSuccessSoPath(context: Context, sdkName: String, abiNameOrigin: String): String {
        // The package id comes from the load record, and the ABI comes from the caller. After
        // downloadNewestSdkOnly records a new version, this resolves to the new directory.
        val packageId = DynamicDataUtil.getSdkLoadSuccessVersion(sdkName)
        val abiTypeStr = DyAbiTypeMapping.getAbiTypeMappingStr(abiNameOrigin)
        return DynamicFileUtil.getSoSavePath(context, abiTypeStr, sdkName, packageId)
    }

    /**
     * 下载新的sdk并且加载
     */
    @Synchronized
    fun downloadNewestSdkAndLoad(context: Context, dynamicLoadTaskParam: DynamicLoadTaskParam, ifBackLoading: Boolean = true) {
        // Build.SUPPORTED_ABIS is ordered with the most preferred ABI first. The mutable copy
        // becomes the queue of fallback ABIs shared with the listener below.
        val supportAbis = Build.SUPPORTED_ABIS
        val supportedAbisList = supportAbis.toMutableList()
        if (supportedAbisList.isEmpty()) {
            // Reports failure straight to the caller with a blank ABI and version "0". No download
            // starts and no task is removed here.
            dynamicLoadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, " ", dynamicLoadTaskParam.sdkName, "0", "supportAbis.isEmpty")
            return
        }
        // 优先使用上次加载成功的abiType
        val sdkLoadSuccessAbiType = DynamicDataUtil.getSdkLoadSuccessAbiType()
        // Prefers the ABI that last loaded successfully. When its original name maps to an empty
        // string, the device's first supported ABI is used.
        val originAbiTypeStr = DyAbiTypeMapping.getOriginAbiTypeStr(sdkLoadSuccessAbiType)
        val abiName = originAbiTypeStr.ifEmpty {
            supportedAbisList[0]
        }
        // Removes the chosen ABI so the fallback chain does not retry it. If the name is not in
        // the list, remove changes nothing and every supported ABI stays queued.
        supportedAbisList.remove(abiName)

        // 初始化监听器
        val listener = object : OnDynamicStatusChangeListener {
            // Example: with SUPPORTED_ABIS [arm64-v8a, armeabi-v7a, armeabi] and an empty mapped
            // name, arm64-v8a is tried first. Each failure then retries armeabi-v7a, then armeabi.
            // The caller only sees the failure after armeabi.
            override fun onStatusChange(status: DynamicLoadStatus, abiName: String, sdkName: String, version: String, data: String?) {
                // Intermediate failures are swallowed while ABIs remain, so the caller's listener
                // never receives them.
                if (DynamicLoadStatus.STATUS_LOAD_FAILED == status && supportedAbisList.isNotEmpty()) {
                    // 当前加载失败，换其他的去加载
                    val retryAbiName = supportedAbisList[0]
                    supportedAbisList.remove(retryAbiName)
                    // Updates the caller's own param, so the caller can see which ABI is being
                    // attempted now.
                    dynamicLoadTaskParam.currentLoadingAbiType = retryAbiName
                    // Passing this as the listener routes the retry's results back into the same
                    // wrapper and ABI queue. Only sdkName and dynamicLoadType are copied from the
                    // caller's param.
                    val param = DynamicLoadTaskParam(dynamicLoadTaskParam.sdkName, dynamicLoadType = dynamicLoadTaskParam.dynamicLoadType, statusChangeListener = this)
                    downloadNewestSdkAndLoadInner(context, retryAbiName, param, ifBackLoading)
                } else {
                    if (DynamicLoadStatus.STATUS_LOAD_FAILED == status && supportedAbisList.isEmpty()) {
                        // The inner listener removes the load task on success but not on failure.
                        // This is where the task is dropped, once the last ABI has failed.
                        DynamicTaskManager.getInstance().removeDynamicLoadTask(sdkName)
                    }
                    // Progress, success and the final failure all reach the caller through this
                    // forward.
                    dynamicLoadTaskParam.statusChangeListener?.onStatusChange(status, abiName, sdkName, version, data)
                }
            }
        }

        // The first attempt uses the same wrapper as the retries, so all attempts share one ABI
        // queue.
        dynamicLoadTaskParam.currentLoadingAbiType = abiName
        val param = DynamicLoadTaskParam(dynamicLoadTaskParam.sdkName, dynamicLoadType = dynamicLoadTaskParam.dynamicLoadType, statusChangeListener = listener)
        downloadNewestSdkAndLoadInner(context, abiName, param, ifBackLoading)
    }

    /**
     * 下载新的sdk，不做加载
     */
    @Synchronized
    fun downloadNewestSdkOnly(context: Context, dynamicDownloadTaskParam: DynamicDownloadTaskParam, ifBackLoading: Boolean = true) {
        // Unlike the load path, this attempts only the ABI named in the param, with no fallback to
        // other ABIs.
        DynamicTraceUtil.traceDownloadNewestSDKStart(dynamicDownloadTaskParam.sdkName, ifBackLoading)
        // Everything below runs on a background thread after this method has returned and released
        // its lock.
        ThreadUtils.runOnBackgroundThread(Runnable {
            val abiNameOrigin = dynamicDownloadTaskParam.abiName
            // Each ABI type maps to its own product name, so each ABI downloads a different
            // package.
            val abiTypeStr = DyAbiTypeMapping.getAbiTypeMappingStr(abiNameOrigin)
            // 不同abi下载的不同的包
            val productName = DynamicCommonUtil.generatePackageDownloadProductName(abiTypeStr, dynamicDownloadTaskParam.sdkName)
            // 通知开始检查最新版本
            dynamicDownloadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_CHECKING_NEWEST_VERSION, abiNameOrigin, dynamicDownloadTaskParam.sdkName, "null", null)
            // 下载pkg包
            PackageManager.downloadNewestPackageForDynamicSo(productName, 90000,
                DynamicCommonUtil.generatePriority(dynamicDownloadTaskParam.dynamicLoadType),
                object : PackageDownloadListener() {
                    override fun onPackageDownloadCallback(model: PackageModel?,
                                                           error: Error?) {
                        // The finish status below is sent whatever the error argument holds.
                        // Whether a new package exists is decided only by the package info lookup.
                        super.onPackageDownloadCallback(model, error)
                        DynamicTraceUtil.traceDownloadNewestSDKResult(dynamicDownloadTaskParam.sdkName, model, error, ifBackLoading)
                        dynamicDownloadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_CHECK_NEWEST_VERSION_FINISH, abiNameOrigin, dynamicDownloadTaskParam.sdkName, "null", null)

                        // 获取下载下来的包的信息
                        val info = PackageDynamicSoManager.getPkginfoFromDownload(productName)
                        // 本地so加载版本
                        val localSoVersionId = DynamicDataUtil.getSdkLoadSuccessVersion(dynamicDownloadTaskParam.sdkName)
                        DynamicTraceUtil.traceGetDynamicPackageInfoResult(dynamicDownloadTaskParam.sdkName, info, ifBackLoading)
                        // hasNewSdk is true only when info exists and its numeric pkgId is larger
                        // than the recorded id.
                        if (hasNewSdk(localSoVersionId, info)) {
                            val key = dynamicDownloadTaskParam.sdkName

                            var soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, dynamicDownloadTaskParam.sdkName, localSoVersionId)
                            // The directory of the currently recorded version is deleted before
                            // the new source path is checked. So if the zip path turns out empty,
                            // the old copy is already gone.
                            DynamicFileUtil.clearDir(soSavePath)

                            val soSrcPath = info.filePath
                            val versionId = info.pkgId
                            // The save path is recomputed for the new package id. The listener
                            // below clears this new path on failure.
                            soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, key, versionId)
                            val listener = object : OnDynamicStatusChangeListener {
                                override fun onStatusChange(status: DynamicLoadStatus, abiName: String, sdkName: String, version: String, data: String?) {
                                    // Every status is mirrored into DynamicStatusManager before it
                                    // is recorded or forwarded.
                                    DynamicStatusManager.changeStatus(status)
                                    if (status == DynamicLoadStatus.STATUS_DOWNLOAD_SUCCESS) {
                                        // Records the new version as successful, with false as the
                                        // extra argument, and drops the download task.
                                        // getDownloadSuccessSoPath then resolves to the new
                                        // directory.
                                        DynamicDataUtil.loadSuccess(sdkName, abiName, version, false)
                                        DynamicTaskManager.getInstance().removeDynamicDownloadTask(dynamicDownloadTaskParam.sdkName, abiNameOrigin)
                                    } else if (status == DynamicLoadStatus.STATUS_DOWNLOAD_FAILED) {
                                        DynamicDataUtil.loadFailed(sdkName, abiName)
                                        // Clears the partially unpacked new directory, so no stale
                                        // files remain under the new version.
                                        DynamicFileUtil.clearDir(soSavePath)
                                        DynamicTaskManager.getInstance().removeDynamicDownloadTask(dynamicDownloadTaskParam.sdkName, abiNameOrigin)
                                    }
                                    // 通知外部状态变化
                                    dynamicDownloadTaskParam.statusChangeListener?.onStatusChange(status, abiNameOrigin, sdkName, version, data)
                                }
                            }
                            if (soSrcPath.isNullOrEmpty()) {
                                // The empty source path is reported through the same listener, so
                                // the failure is recorded, the task is removed and the caller is
                                // notified. The return exits the callback.
                                listener.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_FAILED, abiTypeStr, dynamicDownloadTaskParam.sdkName, versionId, DynamicLoadError.ERROR_ZIP_UNREADY.message)
                                return
                            }
                            ThreadUtils.runOnBackgroundThread(Runnable {
                                // unzipSo extracts the package into soSavePath and reports through
                                // listener. This path does not load the so.
                                soLoadManager.unzipSo(context, abiTypeStr, dynamicDownloadTaskParam.sdkName, versionId, soSrcPath, soSavePath, listener)
                            })
                        } else {
                            // 没有新版本，使用本地的
                            val soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, dynamicDownloadTaskParam.sdkName, localSoVersionId)
                            // 通知下载已经完成
                            if (File(soSavePath).exists()) {
                                // With no newer package, the existing local directory counts as
                                // the download result. Its path is sent as data.
                                dynamicDownloadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_SUCCESS, abiNameOrigin, dynamicDownloadTaskParam.sdkName, localSoVersionId, soSavePath)
                            } else {
                                dynamicDownloadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_FAILED, abiNameOrigin, dynamicDownloadTaskParam.sdkName, localSoVersionId, DynamicLoadError.ERROR_SO_FOLDER_NOT_EXIST.message)
                            }
                            // The local version id and path are reported as the result only when
                            // the directory exists.
                            DynamicTaskManager.getInstance().removeDynamicDownloadTask(dynamicDownloadTaskParam.sdkName, abiNameOrigin)
                        }
                    }
                })
        })

    }

    /**
     * A single-ABI download-and-load attempt. downloadNewestSdkAndLoad calls it first, and its
     * wrapper listener calls it again for each fallback ABI.
     */
    @Synchronized
    fun downloadNewestSdkAndLoadInner(context: Context, abiNameOrigin: String, dynamicLoadTaskParam: DynamicLoadTaskParam, ifBackLoading: Boolean = true) {
        DynamicTraceUtil.traceDownloadNewestSDKStart(dynamicLoadTaskParam.sdkName, ifBackLoading)
        // The ABI mapping runs on the calling thread. The package lookup and everything after it
        // run on a background thread.
        val abiTypeStr = DyAbiTypeMapping.getAbiTypeMappingStr(abiNameOrigin)
        ThreadUtils.runOnBackgroundThread(Runnable {
            // 不同abi下载的不同的包
            val productName = DynamicCommonUtil.generatePackageDownloadProductName(abiTypeStr, dynamicLoadTaskParam.sdkName)
            // 通知开始检查最新版本
            dynamicLoadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_CHECKING_NEWEST_VERSION, abiNameOrigin, dynamicLoadTaskParam.sdkName, "null", null)
            // 下载pkg包
            PackageManager.downloadNewestPackageForDynamicSo(productName, 90000,
                DynamicCommonUtil.generatePriority(dynamicLoadTaskParam.dynamicLoadType),
                object : PackageDownloadListener() {
                    override fun onPackageDownloadCallback(model: PackageModel?,
                                                           error: Error?) {
                        super.onPackageDownloadCallback(model, error)
                        DynamicTraceUtil.traceDownloadNewestSDKResult(dynamicLoadTaskParam.sdkName, model, error, ifBackLoading)
                        // As in downloadNewestSdkOnly, this is sent regardless of error, and
                        // package info decides the branch.
                        dynamicLoadTaskParam.statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_CHECK_NEWEST_VERSION_FINISH, abiNameOrigin, dynamicLoadTaskParam.sdkName, "null", null)

                        // 获取下载下来的包的信息
                        val info = PackageDynamicSoManager.getPkginfoFromDownload(productName)
                        // 本地so加载版本
                        val localSoVersionId = DynamicDataUtil.getSdkLoadSuccessVersion(dynamicLoadTaskParam.sdkName)
                        DynamicTraceUtil.traceGetDynamicPackageInfoResult(dynamicLoadTaskParam.sdkName, info, ifBackLoading)
                        if (hasNewSdk(localSoVersionId, info)) {
                            val key = dynamicLoadTaskParam.sdkName

                            var soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId)
                            // Removes the old version's directory before the new zip is unpacked.
                            // A failed load therefore leaves no local copy of either version.
                            DynamicFileUtil.clearDir(soSavePath)

                            val soSrcPath = info.filePath
                            val versionId = info.pkgId
                            soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, key, versionId)
                            val listener = object : OnDynamicStatusChangeListener {
                                override fun onStatusChange(status: DynamicLoadStatus, abiName: String, sdkName: String, version: String, data: String?) {
                                    DynamicStatusManager.changeStatus(status)
                                    // Success records the new version and removes the load task.
                                    // The outer wrapper then forwards the success to the original
                                    // caller.
                                    if (status == DynamicLoadStatus.STATUS_LOAD_SUCCESS) {
                                        DynamicTraceUtil.traceDynamicLoadSoFromZipSuccess(abiName, sdkName, version, null, ifBackLoading)
                                        DynamicDataUtil.loadSuccess(sdkName, abiName, version)
                                        DynamicTaskManager.getInstance().removeDynamicLoadTask(sdkName)
                                    } else if (status == DynamicLoadStatus.STATUS_LOAD_FAILED) {
                                        DynamicTraceUtil.traceDynamicLoadSoFromZipFailed(abiName, sdkName, version, null, data, ifBackLoading)
                                        // A failure records the failure and clears the new
                                        // directory but keeps the load task. The outer wrapper may
                                        // still retry another ABI, and it removes the task after
                                        // the last one.
                                        DynamicDataUtil.loadFailed(sdkName, abiName)
                                        DynamicFileUtil.clearDir(soSavePath)
                                    }
                                    // 通知外部状态变化
                                    dynamicLoadTaskParam.statusChangeListener?.onStatusChange(status, abiNameOrigin, sdkName, version, data)
                                }
                            }
                            // Traces both the local and the new package id, so the upgrade step is
                            // visible in one event.
                            DynamicTraceUtil.traceDynamicLoadSoFromZipStart(abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, versionId, soSrcPath, ifBackLoading)
                            if (soSrcPath.isNullOrEmpty()) {
                                // The mapped abiTypeStr is what loadFailed records. The forward to
                                // the caller uses abiNameOrigin instead.
                                listener.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiTypeStr, dynamicLoadTaskParam.sdkName, versionId, DynamicLoadError.ERROR_ZIP_UNREADY.message)
                                return
                            }
                            ThreadUtils.runOnBackgroundThread(Runnable {
                                // loadSo is given both the zip path and the target directory, and
                                // reports load success or failure through listener.
                                soLoadManager.loadSo(context, abiTypeStr, dynamicLoadTaskParam.sdkName, versionId, soSrcPath, soSavePath, listener)
                            })
                        } else {
                            // 没有新版本，从本地加载
                            DynamicTraceUtil.traceDynamicLoadSoFromLocalStart(abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, ifBackLoading)
                            // The local fallback uses the recorded package id, which is the
                            // directory kept when no newer package exists.
                            val soSavePath = DynamicFileUtil.getSoSavePath(context, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId)
                            val listener = object : OnDynamicStatusChangeListener {
                                override fun onStatusChange(status: DynamicLoadStatus, abiName: String, sdkName: String, version: String, data: String?) {
                                    // Same bookkeeping as the zip listener above, but with the
                                    // local-load trace events.
                                    DynamicStatusManager.changeStatus(status)
                                    if (status == DynamicLoadStatus.STATUS_LOAD_SUCCESS) {
                                        DynamicTraceUtil.traceDynamicLoadSoFromLocalSuccess(abiName, sdkName, version, ifBackLoading)
                                        DynamicDataUtil.loadSuccess(sdkName, abiName, version)
                                        DynamicTaskManager.getInstance().removeDynamicLoadTask(sdkName)
                                    } else if (status == DynamicLoadStatus.STATUS_LOAD_FAILED) {
                                        DynamicTraceUtil.traceDynamicLoadSoFromLocalFailed(abiName, sdkName, version, data, ifBackLoading)
                                        DynamicDataUtil.loadFailed(sdkName, abiName)
                                        DynamicFileUtil.clearDir(soSavePath)
                                    }
                                    // 通知外部状态变化
                                    dynamicLoadTaskParam.statusChangeListener?.onStatusChange(status, abiNameOrigin, sdkName, version, data)
                                }
                            }
                            // A recorded success is reported as success without checking files,
                            // the same rule checkSdkLoad applies.
                            if (DynamicDataUtil.isLoadSuccess(dynamicLoadTaskParam.sdkName)) {
                                listener.onStatusChange(DynamicLoadStatus.STATUS_LOAD_SUCCESS, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, null)
                            } else if (!File(soSavePath).exists()) {
                                // A missing directory is a load failure, which lets the wrapper in
                                // downloadNewestSdkAndLoad move on to the next ABI.
                                listener.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, DynamicLoadError.ERROR_SO_FOLDER_NOT_EXIST.message)
                            } else if (soLoadManager.checkLoadSo(context, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, soSavePath)) {
                                // Only a directory that exists and passes checkLoadSo counts as a
                                // successful local load.
                                listener.onStatusChange(DynamicLoadStatus.STATUS_LOAD_SUCCESS, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, null)
                            } else {
                                // A failed check goes through the listener, which clears the
                                // directory, so later checks see it as missing.
                                listener.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiTypeStr, dynamicLoadTaskParam.sdkName, localSoVersionId, DynamicLoadError.ERROR_SO_LOAD_CHECK_FAILED.message)
                            }
                        }
                    }
                })
        })
    }

    /**
     * Compares package ids as integers. A null info means there is no new package.
     */
    private fun hasNewSdk(localPackageId: String, info: PackageDynamicSoManager.DynamicPackageInfo?): Boolean {
        if (info == null) return false
        // An id that cannot be parsed counts as 0. For example, local "12" and new "15" give true,
        // while local "abc" and new "3" give 0 < 3, which is also true.
        var localIntPackageId = 0
        try {
            localIntPackageId = localPackageId.toInt()
        } catch (ignore: Exception) {
        }
        // A new id that cannot be parsed becomes 0, and 0 is never greater than the local value
        // unless that value is negative.
        var newPackageId = 0
        try {
            newPackageId = info.pkgId.toInt()
        } catch (ignore: Exception) {
        }
        // Only a strictly larger id counts as new. An equal or smaller package id keeps the local
        // copy.
        if (localIntPackageId < newPackageId) {
            return true
        }
        return false
    }

    private object Holder {
        /**
         * Created once, when Holder is first accessed through getInstance.
         */
        val instance = DynamicLoadManager()
    }
}
