/*
 * Sends developer trace events for dynamic SO and resource loading to UBTLogUtil.logDevTrace. Each
 * public method copies its arguments into an insertion-ordered map of strings and passes it, with
 * one fixed action code, through the private logDevTrace. The object keeps no state between calls
 * and enforces no call order, even where names suggest pairs such as a start followed by a success
 * or failure. Arguments that may be null are either left out of the map or written as a
 * placeholder. Lists and package objects are serialized to JSON text with fastjson before they are
 * stored.
 */
package ctrip.android.dynamic.util

import com.alibaba.fastjson.JSON

import ctrip.android.dynamic.bean.SoInfo
import ctrip.android.pkg.PackageDynamicSoManager
import ctrip.android.pkg.PackageModel
import ctrip.foundation.util.UBTLogUtil

/**
 * A Kotlin object has a single instance, and this one holds only compile-time constants, so calls
 * share no mutable state here.
 */
object DynamicTraceUtil {
    /**
     * KEY_O_* constants are the action codes, meaning the event names. Each public method logs
     * under exactly one of them. Changing a string value renames the event as downstream readers
     * see it, while renaming only the constant changes nothing in the output.
     */
    private const val KEY_O_DYNAMIC_LOAD_CHECK_METHOD_CALL = "o_dynamic_load_check_method_call"
    private const val KEY_O_DYNAMIC_LOAD_CHECK_METHOD_RESULT = "o_dynamic_load_check_method_result"
    private const val KEY_O_DYNAMIC_LOAD_RES_METHOD_CALL = "o_dynamic_load_res_method_call"
    private const val KEY_O_DYNAMIC_LOAD_RES_ZIP_UNREADY = "o_dynamic_load_res_zip_unready"
    private const val KEY_O_DYNAMIC_LOAD_RES_SUCCESS = "o_dynamic_load_res_success"
    private const val KEY_O_DYNAMIC_LOAD_RES_FAILED = "o_dynamic_load_res_failed"
    private const val KEY_O_DYNAMIC_LOAD_UNZIP_ERROR = "o_dynamic_load_unzip_error"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_START = "o_dynamic_load_so_from_zip_start"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_SUCCESS = "o_dynamic_load_so_from_zip_success"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_FAILED = "o_dynamic_load_so_from_zip_failed"
    private const val KEY_O_DYNAMIC_LOAD_FRONT_LOAD_START = "o_dynamic_load_front_load_start"
    private const val KEY_O_DYNAMIC_LOAD_FRONT_LOAD_RESULT = "o_dynamic_load_front_load_result"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_START = "o_dynamic_load_so_from_local_start"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_SUCCESS = "o_dynamic_load_so_from_local_success"
    private const val KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_FAILED = "o_dynamic_load_so_from_local_failed"
    private const val KEY_O_DYNAMIC_CHECK_LOAD_SO_FROM_LOCAL_FAILED = "o_dynamic_check_load_so_from_local_failed"
    private const val KEY_O_DYNAMIC_LOAD_SYSTEM_LOAD_SO_FAILED = "o_dynamic_load_system_load_so_failed"

    private const val KEY_O_DYNAMIC_LOAD_LOCAL_SO_CONFIG_CHECK_FAILED = "o_dynamic_load_local_so_config_check_failed"
    private const val KEY_O_DYNAMIC_LOAD_DOWNLOAD_NEWEST_SDK_START = "o_dynamic_load_download_newest_sdk_start"
    private const val KEY_O_DYNAMIC_LOAD_DOWNLOAD_NEWEST_SDK_RESULT = "o_dynamic_load_download_newest_sdk_result"

    private const val KEY_O_DYNAMIC_LOAD_ADD_DYNAMIC_LOAD_TASK_METHOD_CALL =
        "o_dynamic_load_add_dynamic_load_task_method_call"
    private const val KEY_O_DYNAMIC_LOAD_EXIST_DYNAMIC_LOAD_TASK = "o_dynamic_load_exist_dynamic_load_task"

    private const val KEY_O_DYNAMIC_LOAD_ADD_DYNAMIC_DOWNLOAD_TASK_METHOD_CALL =
        "o_dynamic_load_add_dynamic_download_task_method_call"
    private const val KEY_O_DYNAMIC_LOAD_EXIST_DYNAMIC_DOWNLOAD_TASK = "o_dynamic_load_exist_dynamic_download_task"
    private const val KEY_O_DYNAMIC_LOAD_CANCEL_DYNAMIC_LOAD_TASK_METHOD_CALL =
        "o_dynamic_load_cancel_dynamic_load_task_method"

    private const val KEY_O_DYNAMIC_LOAD_GET_DYNAMIC_PACKAGE_INFO_RESULT =
        "o_dynamic_load_get_dynamic_package_info_result"
    private const val TRACE_CONTENT_KEY_DYNAMIC_PACKAGE_INFO: String = "dynamicPackageInfo"

    /**
     * TRACE_CONTENT_KEY_* constants are the keys of the content map. sdkName, abiName, version and
     * ifBackLoading are reused across many events, so events from one loading run can be matched
     * on those values.
     */
    private const val TRACE_CONTENT_KEY_SDK_NAME = "sdkName"
    private const val TRACE_CONTENT_KEY_RESULT = "result"
    private const val TRACE_CONTENT_KEY_IF_SHOW_LOADING_PAGE = "showLoadingPage"
    private const val TRACE_CONTENT_KEY_IF_BACK_LOADING = "ifBackLoading"
    private const val TRACE_CONTENT_KEY_RES_KEY = "resKey"
    private const val TRACE_CONTENT_KEY_VERSION = "version"
    private const val TRACE_CONTENT_KEY_LOCAL_VERSION = "localVersion"
    private const val TRACE_CONTENT_KEY_ABI_NAME = "abiName"
    private const val TRACE_CONTENT_KEY_ZIP_PATH = "zipPath"
    private const val TRACE_CONTENT_KEY_SAVE_DIR = "saveDir"
    private const val TRACE_CONTENT_KEY_URL = "url"
    private const val TRACE_CONTENT_KEY_UN_ZIP_PATH = "unzipPath"
    private const val TRACE_CONTENT_KEY_ERROR_MESSAGE = "errorMessage"

    private const val TRACE_CONTENT_KEY_SO_PATH = "soPath"
    private const val TRACE_CONTENT_KEY_TARGET_SO_CONFIG_LIST = "targetSoConfigList"
    private const val TRACE_CONTENT_KEY_LOCAL_SO_CONFIG_LIST = "localSoConfigList"
    private const val TRACE_CONTENT_KEY_PACKAGE_MODEL = "packageModel"
    private const val TRACE_CONTENT_KEY_DOWNLOAD_ERROR = "downloadError"
    private const val TRACE_CONTENT_CONFIG_JSON: String = "configJson"

    /**
     * Every public method ends here. This is the single place to change if the trace sink or its
     * map type changes. The content must already be all strings, which is why booleans and objects
     * are converted first.
     */
    private fun logDevTrace(actionCode: String, content: Map<String, String>) {
        UBTLogUtil.logDevTrace(actionCode, content)
    }

    //SDK load check called
    fun traceCheckSDKLoadMethodCall(sdkName: String, ifBackLoading: Boolean) {
        // linkedMapOf keeps insertion order, so keys reach the logger in the order they are put.
        // Boolean.toString yields "true" or "false".
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        // The "$KEY" template produces the same string as the constant itself, so this call logs
        // the plain action code.
        logDevTrace("$KEY_O_DYNAMIC_LOAD_CHECK_METHOD_CALL", hashMap)
    }

    //SDK load check result
    fun traceCheckSDKLoadMethodResult(sdkName: String, result: Boolean, ifBackLoading: Boolean) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        // result is written between sdkName and ifBackLoading. The map order therefore differs
        // from the parameter order.
        hashMap[TRACE_CONTENT_KEY_RESULT] = result.toString()
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_CHECK_METHOD_RESULT", hashMap)
    }

    //Dynamic res load called
    fun traceDynamicLoadResMethodCall(resKey: String) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_RES_KEY] = resKey
        logDevTrace("$KEY_O_DYNAMIC_LOAD_RES_METHOD_CALL", hashMap)
    }

    //Dynamic res zip not ready
    fun traceDynamicLoadResZipUnReady(resKey: String) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_RES_KEY] = resKey
        logDevTrace("$KEY_O_DYNAMIC_LOAD_RES_ZIP_UNREADY", hashMap)
    }

    //Dynamic res ready
    fun traceDynamicLoadResSuccess(resKey: String, version: String) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_RES_KEY] = resKey
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        logDevTrace("$KEY_O_DYNAMIC_LOAD_RES_SUCCESS", hashMap)
    }

    //Dynamic res failed
    fun traceDynamicLoadResFailed(resKey: String, version: String) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_RES_KEY] = resKey
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        logDevTrace("$KEY_O_DYNAMIC_LOAD_RES_FAILED", hashMap)
    }

    //Unzip failed
    fun traceDynamicLoadUnzipError(zipPath: String?, unZipPath: String, errorMessage: String?) {
        // Example: zipPath = null, unZipPath = "/a/b", errorMessage = null gives a map with only
        // unzipPath. Absent keys mean null was passed, not that an empty value was recorded.
        val hashMap = linkedMapOf<String, String>()
        if (zipPath != null) {
            hashMap[TRACE_CONTENT_KEY_ZIP_PATH] = zipPath
        }
        // unZipPath is non-null and is always written, unlike the two optional fields around it.
        hashMap[TRACE_CONTENT_KEY_UN_ZIP_PATH] = unZipPath
        if (errorMessage != null) {
            hashMap[TRACE_CONTENT_KEY_ERROR_MESSAGE] = errorMessage
        }
        logDevTrace("$KEY_O_DYNAMIC_LOAD_UNZIP_ERROR", hashMap)
    }

    //Dynamic So from zip start
    fun traceDynamicLoadSoFromZipStart(
        abiName: String,
        sdkName: String,
        localVersion: String,
        version: String,
        zipPath: String?,
        ifBackLoading: Boolean,
    ) {
        val hashMap = linkedMapOf<String, String>()
        // Start events carry both the target version and localVersion, which makes it possible to
        // compare what is installed with what is being loaded.
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        // version is put before localVersion, so the map order is abiName, sdkName, version,
        // localVersion, then zipPath if given, then ifBackLoading.
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        hashMap[TRACE_CONTENT_KEY_LOCAL_VERSION] = localVersion
        if (zipPath != null) {
            hashMap[TRACE_CONTENT_KEY_ZIP_PATH] = zipPath
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_START", hashMap)
    }

    //Dynamic So from zip end
    fun traceDynamicLoadSoFromZipSuccess(
        abiName: String,
        sdkName: String,
        version: String,
        zipPath: String?,
        ifBackLoading: Boolean,
    ) {
        // The success event has the same keys as the start event except localVersion, which is
        // never recorded here.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        if (zipPath != null) {
            hashMap[TRACE_CONTENT_KEY_ZIP_PATH] = zipPath
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_SUCCESS", hashMap)
    }

    //Dynamic So from zip end
    fun traceDynamicLoadSoFromZipFailed(
        abiName: String, sdkName: String, version: String,
        zipPath: String?, errorMessage: String?, ifBackLoading: Boolean,
    ) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        // zipPath and errorMessage are each omitted when null. A failure with neither yields only
        // abiName, sdkName, version and ifBackLoading.
        if (zipPath != null) {
            hashMap[TRACE_CONTENT_KEY_ZIP_PATH] = zipPath
        }
        if (errorMessage != null) {
            hashMap[TRACE_CONTENT_KEY_ERROR_MESSAGE] = errorMessage
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_ZIP_FAILED", hashMap)
    }

    //Front load start
    fun traceDynamicFrontLoadStart(sdkName: String, showLoadingPage: Boolean) {
        // Front-load events record showLoadingPage instead of ifBackLoading.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_IF_SHOW_LOADING_PAGE] = showLoadingPage.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_FRONT_LOAD_START", hashMap)
    }

    //Front load result
    fun traceDynamicFrontLoadResult(
        sdkName: String, showLoadingPage: Boolean,
        result: Boolean,
    ) {
        // The result event repeats sdkName and showLoadingPage so it can be paired with the
        // matching start event without other context.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_IF_SHOW_LOADING_PAGE] = showLoadingPage.toString()
        hashMap[TRACE_CONTENT_KEY_RESULT] = result.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_FRONT_LOAD_RESULT", hashMap)
    }

    //Dynamic So from local start
    fun traceDynamicLoadSoFromLocalStart(
        abiName: String,
        sdkName: String,
        version: String,
        ifBackLoading: Boolean,
    ) {
        // Loading from local storage takes no zip path and no localVersion, so only four keys are
        // written.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_START", hashMap)
    }

    //Dynamic So from local end
    fun traceDynamicLoadSoFromLocalSuccess(
        abiName: String,
        sdkName: String,
        version: String,
        ifBackLoading: Boolean,
    ) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_SUCCESS", hashMap)
    }

    //Dynamic So from local end
    fun traceDynamicLoadSoFromLocalFailed(
        abiName: String, sdkName: String, version: String,
        errorMessage: String?, ifBackLoading: Boolean,
    ) {
        // Null errorMessage is omitted. Non-null input, including an empty string, is written as
        // given.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        if (errorMessage != null) {
            hashMap[TRACE_CONTENT_KEY_ERROR_MESSAGE] = errorMessage
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace("$KEY_O_DYNAMIC_LOAD_SO_FROM_LOCAL_FAILED", hashMap)
    }

    //Check Dynamic So from local end
    fun traceDynamicCheckLoadSoFromLocalFailed(
        abiName: String, sdkName: String, version: String,
        errorMessage: String?, ifBackLoading: Boolean,
    ) {
        // Same keys and null handling as traceDynamicLoadSoFromLocalFailed. The two events differ
        // only in their action code, so readers must tell them apart by event name.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_VERSION] = version
        if (errorMessage != null) {
            hashMap[TRACE_CONTENT_KEY_ERROR_MESSAGE] = errorMessage
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace(KEY_O_DYNAMIC_CHECK_LOAD_SO_FROM_LOCAL_FAILED, hashMap)
    }

    //System load of so failed
    fun traceDynamicSDKLoadSystemLoadSoFailed(
        soPath: String,
        errorMessage: String?,
    ) {
        // soPath is required and always present. errorMessage appears only when non-null.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SO_PATH] = soPath
        if (errorMessage != null) {
            hashMap[TRACE_CONTENT_KEY_ERROR_MESSAGE] = errorMessage
        }
        logDevTrace(KEY_O_DYNAMIC_LOAD_SYSTEM_LOAD_SO_FAILED, hashMap)
    }

    /**
     * Records both the local and the target SO config lists when they fail to match, each as JSON
     * text.
     */
    fun traceLocalSoConfigCheckFailed(
        abiName: String,
        sdkName: String,
        localSoConfigList: List<SoInfo>?,
        targetSoConfigList: List<SoInfo>?,
    ) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_ABI_NAME] = abiName
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        // Null and empty lists both become "Null". For example, localSoConfigList = emptyList()
        // and localSoConfigList = null log the same value. Only a list with at least one SoInfo is
        // serialized.
        if (localSoConfigList?.isNotEmpty() == true) {
            // JSON.toJSONString turns the SoInfo list into a JSON array string. Each element's
            // content depends on how fastjson serializes SoInfo.
            hashMap[TRACE_CONTENT_KEY_LOCAL_SO_CONFIG_LIST] = JSON.toJSONString(localSoConfigList)
        } else {
            hashMap[TRACE_CONTENT_KEY_LOCAL_SO_CONFIG_LIST] = "Null"
        }

        if (targetSoConfigList?.isNotEmpty() == true) {
            hashMap[TRACE_CONTENT_KEY_TARGET_SO_CONFIG_LIST] = JSON.toJSONString(targetSoConfigList)
        } else {
            hashMap[TRACE_CONTENT_KEY_TARGET_SO_CONFIG_LIST] = "Null"
        }

        logDevTrace(KEY_O_DYNAMIC_LOAD_LOCAL_SO_CONFIG_CHECK_FAILED, hashMap)
    }

    //Newest SDK download start
    fun traceDownloadNewestSDKStart(sdkName: String, ifBackLoading: Boolean) {
        // Only sdkName and ifBackLoading are recorded at download start. The result event adds the
        // model and the error.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace(KEY_O_DYNAMIC_LOAD_DOWNLOAD_NEWEST_SDK_START, hashMap)
    }

    //Newest SDK download result
    fun traceDownloadNewestSDKResult(
        sdkName: String,
        model: PackageModel?,
        error: ctrip.android.pkg.Error?,
        ifBackLoading: Boolean,
    ) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        // Unlike errorMessage elsewhere, packageModel and downloadError are always present. A null
        // argument is written as the literal "Null", and anything else is serialized with
        // fastjson.
        if (model == null) {
            hashMap[TRACE_CONTENT_KEY_PACKAGE_MODEL] = "Null"
        } else {
            hashMap[TRACE_CONTENT_KEY_PACKAGE_MODEL] = JSON.toJSONString(model)
        }
        if (error == null) {
            hashMap[TRACE_CONTENT_KEY_DOWNLOAD_ERROR] = "Null"
        } else {
            // The error object is serialized whole, so the logged text reflects whatever
            // properties fastjson reads from ctrip.android.pkg.Error.
            hashMap[TRACE_CONTENT_KEY_DOWNLOAD_ERROR] = JSON.toJSONString(error)
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace(KEY_O_DYNAMIC_LOAD_DOWNLOAD_NEWEST_SDK_RESULT, hashMap)
    }

    fun traceAddDynamicLoadTaskMethodCall(sdkName: String) {
        // This map holds only sdkName.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        logDevTrace(KEY_O_DYNAMIC_LOAD_ADD_DYNAMIC_LOAD_TASK_METHOD_CALL, hashMap)
    }

    fun traceDynamicLoadTaskExist(sdkName: String) {
        // Logs only sdkName under the existing-load-task action code. The caller decides when a
        // task counts as existing.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        logDevTrace(KEY_O_DYNAMIC_LOAD_EXIST_DYNAMIC_LOAD_TASK, hashMap)
    }

    fun traceAddDynamicDownloadTaskMethodCall(sdkName: String, abiName: String) {
        // The content map written here holds only sdkName.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        logDevTrace(KEY_O_DYNAMIC_LOAD_ADD_DYNAMIC_DOWNLOAD_TASK_METHOD_CALL, hashMap)
    }

    fun traceDynamicDownloadTaskExist(sdkName: String, abiName: String) {
        // Like traceAddDynamicDownloadTaskMethodCall, this puts only sdkName into the map.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        logDevTrace(KEY_O_DYNAMIC_LOAD_EXIST_DYNAMIC_DOWNLOAD_TASK, hashMap)
    }

    fun traceCancelDynamicLoadTaskMethodCall(sdkName: String) {
        // Records only sdkName under the cancel action code.
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        logDevTrace(KEY_O_DYNAMIC_LOAD_CANCEL_DYNAMIC_LOAD_TASK_METHOD_CALL, hashMap)
    }

    fun traceGetDynamicPackageInfoResult(
        sdkName: String,
        dynamicPackageInfo: PackageDynamicSoManager.DynamicPackageInfo?,
        ifBackLoading: Boolean
    ) {
        val hashMap = linkedMapOf<String, String>()
        hashMap[TRACE_CONTENT_KEY_SDK_NAME] = sdkName
        // A null package info is written as lowercase "null". Other methods use "Null", so a
        // consumer that matches placeholders has to accept both spellings.
        if (dynamicPackageInfo == null) {
            hashMap[TRACE_CONTENT_KEY_DYNAMIC_PACKAGE_INFO] = "null"
        } else {
            // A non-null DynamicPackageInfo is serialized in full by fastjson.
            hashMap[TRACE_CONTENT_KEY_DYNAMIC_PACKAGE_INFO] = JSON.toJSONString(dynamicPackageInfo)
        }
        hashMap[TRACE_CONTENT_KEY_IF_BACK_LOADING] = ifBackLoading.toString()
        logDevTrace(KEY_O_DYNAMIC_LOAD_GET_DYNAMIC_PACKAGE_INFO_RESULT, hashMap)
    }

}
