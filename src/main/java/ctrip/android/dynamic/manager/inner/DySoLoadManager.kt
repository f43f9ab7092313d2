/*
 * Installs and loads native libraries that an SDK receives as a zip. unzipSo and loadSo unpack the
 * zip into saveDirPath. They check the bundled so-info list against the local config for the ABI,
 * then check each file's MD5, and report each step to OnDynamicStatusChangeListener. loadSo also
 * loads the files by weight and stores the list in KV. checkLoadSo later reads that list to load
 * again from the already-unpacked directory. The public methods are synchronized on the instance,
 * so calls made through getInstance never overlap.
 */
package ctrip.android.dynamic.manager.inner

import android.content.Context
import com.alibaba.fastjson.JSON
import ctrip.android.dynamic.bean.DyAbiTypeMapping
import ctrip.android.dynamic.bean.DynamicLoadError
import ctrip.android.dynamic.bean.SoInfo
import ctrip.android.dynamic.status.DynamicLoadStatus
import ctrip.android.dynamic.util.DynamicDataUtil
import ctrip.android.dynamic.util.DynamicFileUtil
import ctrip.android.dynamic.util.DynamicTraceUtil
import ctrip.android.dynamic.util.deepEqualToIgnoreOrder
import ctrip.android.pkg.PackageDynamicSoManager
import java.io.File

class DySoLoadManager {

    /**
     * 解压 so 并校验配置与 md5
     */
    @Synchronized
    fun unzipSo(context: Context, abiName: String, sdkName: String, version: String,
                zipPath: String?, saveDirPath: String, statusChangeListener: OnDynamicStatusChangeListener?) {
        // The failure statuses here are the DOWNLOAD ones, while loadSo reports LOAD ones. On
        // success, saveDirPath goes out as the last argument.
        if (!DynamicFileUtil.unZipSoFile(zipPath, saveDirPath)) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_UNZIP_FILE_FAILED.message)
            return
        }
        val list = DynamicDataUtil.readSoInfoListConfigFromFile(saveDirPath)
        // localSoConfigCheck already rejects a null or empty list. The null test below lets Kotlin
        // smart-cast list.
        if (!localSoConfigCheck(context, sdkName, abiName, list)) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_LOCAL_SO_INFO_CHECK_FAILED.message)
            return
        }
        // Every listed file must exist in saveDirPath and match its MD5. One miss fails the whole
        // install.
        if (list == null || !list.all { soMD5Check(saveDirPath, it) }) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_SO_MD5_CHECK_FAILED.message)
            return
        }
        statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_DOWNLOAD_SUCCESS, abiName, sdkName, version, saveDirPath)
        // The install key joins the ABI and SDK with a dot, so ABI "arm64" and SDK "video" give
        // "arm64.video".
        PackageDynamicSoManager.finishInstall("$abiName.$sdkName")
    }

    /**
     * 解压、校验并按权重顺序加载 so
     */
    @Synchronized
    fun loadSo(context: Context, abiName: String, sdkName: String, version: String,
               zipPath: String?, saveDirPath: String, statusChangeListener: OnDynamicStatusChangeListener?) {
        // LOADING is reported before unzipping, so every later failure follows this status.
        statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOADING, abiName, sdkName, version, null)
        if (!DynamicFileUtil.unZipSoFile(zipPath, saveDirPath)) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_UNZIP_FILE_FAILED.message)
            return
        }
        val list = DynamicDataUtil.readSoInfoListConfigFromFile(saveDirPath)
        if (!localSoConfigCheck(context, sdkName, abiName, list)) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_LOCAL_SO_INFO_CHECK_FAILED.message)
            return
        }
        if (list == null || !list.all { soMD5Check(saveDirPath, it) }) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_SO_MD5_CHECK_FAILED.message)
            return
        }
        // Loads in ascending weight and stops at the first library that fails. Libraries loaded
        // before it are not undone.
        val loaded = list.sortedBy { it.weight }.all {
            DynamicFileUtil.systemLoadSo(saveDirPath + File.separator + it.name)
        }
        if (!loaded) {
            statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_FAILED, abiName, sdkName, version,
                    DynamicLoadError.ERROR_SO_LOAD_FAILED.message)
            return
        }
        // The list is saved only after every library has loaded, so checkLoadSo later reads only
        // lists that passed the config check, the MD5 check and the load here.
        DynamicDataUtil.storageSoInfoListConfig(sdkName, JSON.toJSONString(list))
        statusChangeListener?.onStatusChange(DynamicLoadStatus.STATUS_LOAD_SUCCESS, abiName, sdkName, version, null)
        PackageDynamicSoManager.finishInstall("$abiName.$sdkName")
    }

    /**
     * 根据已存储的配置加载本地已解压的 so
     */
    @Synchronized
    fun checkLoadSo(context: Context, abiName: String, sdkName: String, version: String, saveDirPath: String): Boolean {
        // Does no unzip or MD5 check. It relies on the list stored by loadSo and on the files
        // still being in saveDirPath.
        val list = DynamicDataUtil.readSoInfoListConfigFromKV(sdkName)
        if (!localSoConfigCheck(context, sdkName, abiName, list)) {
            return false
        }
        val loaded = list?.sortedBy { it.weight }?.all {
            DynamicFileUtil.systemLoadSo(saveDirPath + File.separator + it.name)
        }
        // loaded is null only for a null list, which the config check has already rejected.
        // Comparing with true also covers a partial load.
        if (loaded == true) {
            DynamicDataUtil.loadSuccess(sdkName, abiName, version)
            return true
        }
        DynamicDataUtil.loadFailed(sdkName, abiName)
        return false
    }

    /**
     * A missing file fails. Otherwise the stored MD5 string must exactly equal the one computed
     * from the file.
     */
    private fun soMD5Check(dirPath: String, soInfo: SoInfo): Boolean {
        val file = File(dirPath + File.separator + soInfo.name)
        if (!file.exists()) {
            return false
        }
        return soInfo.md5 == DynamicFileUtil.md5(file)
    }

    /**
     * 校验 so 配置与本地内置配置是否一致
     */
    private fun localSoConfigCheck(context: Context, sdkName: String, abiName: String, targetList: List<SoInfo>?): Boolean {
        // A null or empty list fails, and the trace gets null for the local list.
        if (targetList.isNullOrEmpty()) {
            DynamicTraceUtil.traceLocalSoConfigCheckFailed(abiName, sdkName, null, null)
            return false
        }
        // The local config is read under the ABI string that DyAbiTypeMapping maps abiName back
        // to.
        val localList = DynamicFileUtil.readLocalSoInfoConfigArray(sdkName,
                DyAbiTypeMapping.getOriginAbiTypeStr(abiName))
        if (localList.isNullOrEmpty()) {
            DynamicTraceUtil.traceLocalSoConfigCheckFailed(abiName, sdkName, null, targetList)
            return false
        }
        // The lists must hold equal entries, in any order. A mismatch traces both lists.
        if (!localList.deepEqualToIgnoreOrder(targetList)) {
            DynamicTraceUtil.traceLocalSoConfigCheckFailed(abiName, sdkName, localList, targetList)
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun getInstance(): DySoLoadManager {
            return Holder.INSTANCE
        }
    }

    /**
     * INSTANCE is created when getInstance first touches Holder, and JVM class initialisation
     * creates it once.
     */
    private object Holder {
        val INSTANCE = DySoLoadManager()
    }
}
