/*
 * Applies integration-test configuration modules, chosen by scanning a dev URL, and undoes them
 * again. handleUrl looks up the named entry in the "DevIntegrateTestConfig" mobile config and
 * stores it in CTStorage under ALL_MODULE, or removes it and rolls the module back. init runs on
 * the next start and applies each stored module: package and mobile-config previews through
 * PackagePreViewManager, storage overrides, and in-memory AB test results. Before overwriting
 * anything it saves what it replaced under per-module keys, so that deletion or a failed preview
 * can restore it. Preview callbacks count down a per-module counter, and a module is marked
 * applied when that counter reaches zero.
 */
package ctrip.android.devtools.url

import android.net.Uri
import android.util.Log
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.service.abtest.CtripABTestingManager
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class GlobalConfigManager {

    /**
     * Kinds of outcome passed to noticeResult. SCAN_* and REMOVE_CPMFIG_SUCCESS come from
     * configModule, and APPLY_* come from applying a module or from a preview callback.
     */
    enum class ConfigResult {
        APPLY_SUCCESS,
        APPLY_FAIL,
        SCAN_SUCCESS,
        SCAN_FAIL,
        REMOVE_CPMFIG_SUCCESS
    }

    /**
     * Makes init run at most once per instance, even if its stored data is missing or fails to
     * parse.
     */
    private var hasInit = false
    /**
     * Maps expCode to the AB test result served by getABTestResult. It lives only in memory and is
     * rebuilt from the stored modules by init and deleteModule.
     */
    private val abTest: MutableMap<String, CtripABTestingManager.CtripABTestResultModel> = mutableMapOf()
    /**
     * Each module has its own counter in moduleCounts. initPackages and initMobileConfig add their
     * entry counts, and each successful preview callback takes one off. The callback that brings a
     * module's counter to zero records success for that module.
     */
    private val count = AtomicInteger(0)
    private val moduleCounts = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * When set, it receives every result and message in place of the toast that showToast would
     * otherwise show.
     */
    var noticeResult: ((ConfigResult, String) -> Unit)? = null

    fun init() {
        if (hasInit) {
            return
        }
        hasInit = true

        // ALL_MODULE holds a JSON object that maps each module key to the config entry chosen in
        // configModule.
        val all = CTStorage.getInstance().get(DOMAIN, ALL_MODULE, null)
        if (all.isNullOrEmpty()) {
            return
        }
        Log.i(TAG, "init: $all")
        try {
            val objs = JSONObject(all)
            objs.keys().forEach { k ->
                parseModule(k, objs.optJSONObject(k))
            }
        } catch (e: Exception) {
        }
    }

    private fun parseModule(module: String?, lastConfig: JSONObject?) {
        if (module == null) {
            return
        }
        if (lastConfig == null) {
            return
        }
        initConfig(module, lastConfig)
    }

    private fun initConfig(module: String, config: JSONObject) {
        val name = config.optString("name")
        // A module already marked applied is not previewed or overwritten again. Only its AB tests
        // are reloaded, because those exist only in memory.
        if (isModuleApply(module)) {
            initABTestConfig(config.optJSONArray("abTest"))
            showSuccessToast(name)
            return
        }
        initPackages(name, module, config.optJSONArray("packages"))
        initMobileConfig(name, module, config.optJSONArray("mobileConfig"))
        initABTestConfig(config.optJSONArray("abTest"))
        initExtParam(module, config.optJSONArray("extParam"))
        // The counter is still zero when the module has no packages or mobile configs, so no
        // callback will record success and it is recorded here instead.
        if (moduleCount(module).get() == 0) {
            recordModuleSuccess(module)
            showSuccessToast(name)
        }
    }

    private fun deleteModule(module: String) {
        deletePackages(module)
        restoreStorage(module)
        deleteMobileConfig(module)
        // AB tests are rebuilt from the other stored modules, leaving out the one being deleted.
        abTest.clear()
        try {
            // In configModule the stored ALL_MODULE is written only after deleteModule returns, so
            // it still contains this module, which is why it has to be skipped by key.
            val objs = JSONObject(CTStorage.getInstance().get(DOMAIN, ALL_MODULE, null))
            objs.keys().forEach { k ->
                if (k != module) initABTestConfig(objs.optJSONObject(k)?.optJSONArray("abTest"))
            }
        } catch (e: Exception) {
        }
        removeModuleResult(module)
    }

    private fun initPackages(name: String, module: String, arr: JSONArray?) {
        if (arr == null) {
            return
        }
        Log.i(TAG, "initPackages: $module")
        // The counter is raised by the full array length before any preview starts. This keeps an
        // early callback from bringing it to zero while later entries are still queued.
        moduleCount(module).addAndGet(arr.length())
        val names = JSONArray()
        for (i in 0 until arr.length()) {
            try {
                val obj = arr.optJSONObject(i)
                val id = obj.optString("buildId")
                val channel = obj.optString("channel")
                val packageUrl = generateCRNPreviewUrl(id, channel)
                names.put(channel)
                previewPackage(module, name, packageUrl)
            } catch (e: Exception) {
            }
        }
        // This saves the channel names so that deletePackages can later pass each one to
        // PackagePreViewManager.deleteNameModule. It replaces any earlier list for this module.
        CTStorage.getInstance().set(DOMAIN, OLD_PACKAGES + module, names.toString(), -1)
    }

    private fun deletePackages(module: String) {
        Log.i(TAG, "deletePackages: $module")
        val names = CTStorage.getInstance().get(DOMAIN, OLD_PACKAGES + module, null)
        try {
            // If nothing was saved, JSONArray(null) throws, the catch skips the loop, and the key
            // is still removed below.
            val arr = JSONArray(names)
            for (i in 0 until arr.length()) {
                arr.optString(i)?.let {
                    PackagePreViewManager.deleteNameModule(it)
                }
            }
        } catch (e: Exception) {

        }
        CTStorage.getInstance().remove(DOMAIN, OLD_PACKAGES + module)
    }

    private fun deleteMobileConfig(module: String) {
        Log.i(TAG, "deleteMobileConfig: $module")
        val names = CTStorage.getInstance().get(DOMAIN, OLD_MOBILE_CONFIG + module, null)
        try {
            val arr = JSONArray(names)
            for (i in 0 until arr.length()) {
                // Each config name saved by initMobileConfig is registered again with empty
                // content.
                CtripMobileConfigManager.addQRCodeScanMobileConfigModel(arr.optString(i), "")
            }
        } catch (e: Exception) {
        }
        CTStorage.getInstance().remove(DOMAIN, OLD_MOBILE_CONFIG + module)
    }

    private fun restoreStorage(module: String) {
        Log.i(TAG, "restoreStorage: $module")
        val names = CTStorage.getInstance().get(DOMAIN, OLD_STORAGE + module, null)
        try {
            val arr = JSONArray(names)
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i)
                val domain = obj?.optString("domain")
                val key = obj?.optString("key")
                if (domain.isNullOrEmpty() || key.isNullOrEmpty()) {
                    continue
                }
                // A snapshot taken when the key had no value has no "value" field, so optString
                // returns "" and the key is removed instead of being set.
                val value = obj.optString("value")
                if (value.isNullOrEmpty()) {
                    CTStorage.getInstance().remove(domain, key)
                } else {
                    CTStorage.getInstance().set(domain, key, value, -1)
                }
            }
        } catch (e: Exception) {
        }
        // The snapshot is dropped after use. This means a second failure or deletion has nothing
        // left to restore.
        CTStorage.getInstance().remove(DOMAIN, OLD_STORAGE + module)
    }

    private fun initExtParam(module: String, arr: JSONArray?) {
        if (arr == null) {
            return
        }
        Log.i(TAG, "initExtParam: $module")
        // This reads any existing snapshot before values are overwritten. It is used below to
        // decide whether a new snapshot should be written.
        val saved = CTStorage.getInstance().get(DOMAIN, OLD_STORAGE + module, null)
        val old = JSONArray()
        for (i in 0 until arr.length()) {
            try {
                val obj = arr.optJSONObject(i)
                val domain = obj.optString("domain")
                val key = obj.optString("key")
                val value = obj.optString("value")
                if (domain.isNullOrEmpty() || key.isNullOrEmpty()) {
                    continue
                }
                val oldValue = CTStorage.getInstance().get(domain, key, null)
                val oldObj = JSONObject()
                oldObj.put("key", key)
                oldObj.put("domain", domain)
                // A null oldValue makes org.json's put drop the "value" field. restoreStorage
                // treats that as "delete this key".
                oldObj.put("value", oldValue)
                old.put(oldObj)
                CTStorage.getInstance().set(domain, key, value, -1)
            } catch (e: Exception) {
            }
        }
        // An earlier snapshot for this module still holds the original values, so it is kept.
        if (saved.isNullOrEmpty()) {
            CTStorage.getInstance().set(DOMAIN, OLD_STORAGE + module, old.toString(), -1)
        }
    }

    /**
     * This works like initPackages, except that entries are keyed by configName and versionCode,
     * and the names are saved under OLD_MOBILE_CONFIG for deleteMobileConfig.
     */
    private fun initMobileConfig(name: String, module: String, arr: JSONArray?) {
        if (arr == null) {
            return
        }
        Log.i(TAG, "initMobileConfig: $module")
        val names = JSONArray()
        moduleCount(module).addAndGet(arr.length())
        for (i in 0 until arr.length()) {
            try {
                val obj = arr.optJSONObject(i)
                val moduleName = obj.optString("configName")
                val id = obj.optString("versionCode")
                val mcdUrl = generateMobileConfigPreviewUrl(id, moduleName)
                names.put(moduleName)
                previewPackage(module, name, mcdUrl)
            } catch (e: Exception) {
            }
        }
        CTStorage.getInstance().set(DOMAIN, OLD_MOBILE_CONFIG + module, names.toString(), -1)
    }

    /**
     * This URL uses a fixed host and does not depend on the environment, unlike
     * generateCRNPreviewUrl.
     */
    private fun generateMobileConfigPreviewUrl(id: String, configName: String) =
        "trip-dev://wireless/newMCD?url=http%3A%2F%2Fm.travel.example%2Frestapi%2Fsoa2%2F15766%2FgetMcdPublishPreviewData%3Ftype%3DMobileConfig%26configId%3D$id&_scanPlatform=MobileConfig&_moduleName=$configName"


    /**
     * Builds a dev preview URL whose url parameter is percent-encoded. FAT takes precedence over
     * UAT, and any other environment falls back to PROD and its host.
     */
    private fun generateCRNPreviewUrl(id: String, channel: String):String{
        var env = "PROD"
        var host = "http%3A%2F%2Fm.travel.example"
        if (Env.isFAT()){
            env = "FAT"
            host = "http%3A%2F%2Fm.fat.travelqa.example"
        }else if (Env.isUAT()){
            env = "UAT"
            host = "http%3A%2F%2Fm.uat.travelqa.example"
        }
        return "trip-dev://wireless/newMCD?url=$host%2Frestapi%2Fsoa2%2F15766%2FgetMcdPublishPreviewData%3Ftype%3DReactNative%26buildId%3D$id%26env%3D$env%26channel%3D$channel&_scanPlatform=ReactNative&_moduleName=$channel"
    }

    private fun previewPackage(module: String, name: String, url: String) {
        PackagePreViewManager.preView(
            url,
            CtripURLUtil.getValueMap(Uri.parse(url)),
            object : PackagePreViewManager.PreviewConfigCallback {
                override fun onSuccess(
                    id: String?,
                    previewType: String?,
                    moduleName: String?,
                    isDelete: Boolean,
                    desc: String?
                ) {
                    Log.i(TAG, "onSuccess: $previewType , $moduleName")
                    // Only the callback that takes the counter to zero records success. For
                    // example, two packages and one mobile config set the counter to 3, and the
                    // third onSuccess reports it.
                    if (moduleCount(module).decrementAndGet() == 0) {
                        showSuccessToast(name)
                        recordModuleSuccess(module)
                    }
                }

                override fun onFailed(
                    id: String?,
                    previewType: String?,
                    moduleName: String?,
                    errDesc: String?
                ) {
                    Log.i(TAG, "onFailed: $previewType , $moduleName")
                    showToast(ConfigResult.APPLY_FAIL, "$previewType, $moduleName failed")
                    // A failure does not decrement the counter, so the module is not marked
                    // applied on this start and init will try it again on the next. Storage
                    // overrides are rolled back now.
                    restoreStorage(module)
                }
            })
    }

    /**
     * Returns the module's counter, creating one at zero the first time.
     */
    private fun moduleCount(module: String): AtomicInteger =
        moduleCounts.getOrPut(module) { AtomicInteger(0) }

    private fun recordModuleSuccess(module: String) {
        CTStorage.getInstance().set(DOMAIN, MODULE_RESULT + module, "true", -1)
    }

    private fun removeModuleResult(module: String) {
        CTStorage.getInstance().remove(DOMAIN, MODULE_RESULT + module)
    }

    /**
     * A missing key reads as "false", so a module with no recorded result counts as not applied.
     */
    private fun isModuleApply(module: String) =
        "true" == CTStorage.getInstance().get(DOMAIN, MODULE_RESULT + module, "false")


    private fun showToast(ret: ConfigResult, msg: String) {
        Log.i(TAG, "showToast: $msg")
        if (noticeResult != null) {
            noticeResult?.invoke(ret, msg)
            return
        }
        // CommonUtil.showToast always runs on the UI thread, and when called from elsewhere it is
        // posted there.
        if (ThreadUtils.isMainThread()) {
            CommonUtil.showToast(msg)
        } else {
            ThreadUtils.runOnUiThread { CommonUtil.showToast(msg) }
        }
    }

    private fun showSuccessToast(name: String) {
        showToast(ConfigResult.APPLY_SUCCESS, "$DOMAIN: $name config success! ")
    }

    private fun initABTestConfig(arr: JSONArray?) {
        if (arr == null) {
            return
        }
        Log.i(TAG, "initABTestConfig: ")
        for (i in 0 until arr.length()) {
            try {
                val obj = arr.optJSONObject(i)
                val testModel =
                    JSON.parseObject(obj.toString(), CtripABTestingManager.CtripABTestResultModel::class.java) ?: continue
                if (abTest[testModel.expCode] != null) {
                    Log.i(TAG, "ABTest conflict: ${testModel.expCode}")
                }
                // A duplicate expCode is only logged. The model parsed later replaces the earlier
                // one.
                abTest[testModel.expCode] = testModel
            } catch (e: Exception) {
            }
        }
    }

    fun handleUrl(url: String?): Boolean {
        if (url?.startsWith(URL_PREFIX) != true) {
            return false
        }
        try {
            val uri = Uri.parse(url)
            val module = uri.getQueryParameter("module")
            val switch = uri.getQueryParameter("switch")
            val name = uri.getQueryParameter("name")
            if (module.isNullOrEmpty() || switch.isNullOrEmpty() || name.isNullOrEmpty()) {
                return false
            }
            configModule(module, name, switch == "true")
        } catch (e: Exception) {
            return false
        }

        // True means the URL was accepted, even when configModule then reports SCAN_FAIL.
        return true
    }

    private fun configModule(module: String, name: String, isOpen: Boolean) {
        //判断是否存在这个配置
        var tmp: JSONObject? = null
        val all = CTStorage.getInstance().get(DOMAIN, ALL_MODULE, null)
        try {
            val objs = if (all.isNullOrEmpty()) JSONObject() else JSONObject(all)
            if (isOpen) {
                val mobileConfigModel =
                    CtripMobileConfigManager.getMobileConfigModelByCategory("DevIntegrateTestConfig")
                if (mobileConfigModel != null) {
                    val config = mobileConfigModel.configJSON()
                    if (config != null) {
                        // The mobile config JSON maps each module key to an array of candidate
                        // entries. The entry whose "name" matches is stored, and because the loop
                        // does not break, the last match wins.
                        val arr = config.optJSONArray(module)
                        if (arr != null) {
                            for (i in 0 until arr.length()) {
                                val obj = arr.optJSONObject(i)
                                if (obj?.optString("name") == name) {
                                    tmp = obj
                                }
                            }
                        }
                    }
                    if (tmp == null) {
                        showToast(ConfigResult.SCAN_FAIL, "no name $name find for $module")
                        return
                    }
                    //存进本地
                    objs.put(module, tmp)
                    // The entry is only stored now. It is applied by init on the next start of the
                    // process.
                    showToast(ConfigResult.SCAN_SUCCESS, "Kill the app to make the configuration take effect")
                } else {
                    showToast(ConfigResult.SCAN_FAIL, "no name $name find for $module")
                }
            } else {
                objs.remove(module)
                deleteModule(module)
                showToast(ConfigResult.REMOVE_CPMFIG_SUCCESS, "delete success")
            }
            // When isOpen is true but no mobile config model exists, the object is written back
            // unchanged.
            CTStorage.getInstance().set(DOMAIN, ALL_MODULE, objs.toString(), -1)
        } catch (e: Exception) {
            // Any exception while parsing or saving clears the whole ALL_MODULE record, so no
            // module is applied on the next start.
            CTStorage.getInstance().remove(DOMAIN, ALL_MODULE)
        }
    }

    /**
     * The result comes only from the in-memory abTest map, looked up by expCode. An unknown or
     * null code gives null.
     */
    fun getABTestResult(
        extExpCode: String?,
        params: Map<String, Any>?
    ): CtripABTestingManager.CtripABTestResultModel? {
        if (extExpCode == null) {
            return null
        }
        return abTest[extExpCode]
    }

    companion object {
        const val DOMAIN = "IntegrateTestConfig"
        const val ALL_MODULE = "all_module"
        /**
         * The OLD_* and MODULE_RESULT prefixes are joined directly to the module key with no
         * separator. For example, OLD_PACKAGES plus "hotel" gives "old_packageshotel" in DOMAIN.
         */
        const val OLD_PACKAGES = "old_packages"
        const val OLD_MOBILE_CONFIG = "old_mobile_config"
        const val OLD_STORAGE = "old_storage"
        const val MODULE_RESULT = "module_result"
        const val URL_PREFIX = "dev://$DOMAIN"
        private const val TAG = "GlobalConfigManager"

        /**
         * Lazily creates the single shared instance that getInstance returns.
         */
        private val i by lazy { GlobalConfigManager() }

        @JvmStatic
        fun getInstance() = i
    }
}
