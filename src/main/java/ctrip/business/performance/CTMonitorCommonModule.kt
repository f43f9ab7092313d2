/*
 * Implements a monitoring module that, when started, reports how the previous process ended,
 * starts tracking the current page, and reports a device level. On Android R and later, the last
 * exit record is logged together with window-mode flags. For a user kill, the page details saved
 * during the last session are logged as a terminate metric. Each valid page change is written to
 * the "CTMonitor" key-value store on a background thread, and the next launch reads these values
 * back. The device report reads CPU data from /proc and /sys, memory and disk size, and a remote
 * or built-in threshold config to pick one of three level strings, then stores and logs the result
 * with screen, font and dark-mode details.
 */
package ctrip.business.performance

import android.os.Build
import android.util.DisplayMetrics
import android.content.Context
import android.content.res.Configuration

import com.ctrip.ubt.mobile.UBTBusinessManager
import com.ctrip.ubt.mobile.UBTMobileAgent

import ctrip.android.basebusiness.accessible.CTAccessibleManger
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.business.performance.config.CTMonitorCommonConfig
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.pagemeta.CTPageMeta
import ctrip.foundation.storage.CTKVStorage
import ctrip.common.util.AppInfoUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogPrivateUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

import org.json.JSONObject

/**
 * The config supplies only the app dark-mode flag used in addDarkModeInfo; the class keeps no
 * other mutable state and shares data with later launches only through the key-value store.
 */
class CTMonitorCommonModule(val config: CTMonitorCommonConfig) : CTMonitorModule {

    override fun start() {
        // The exit-info lookup needs API level 30, so older devices skip the launch and terminate
        // metrics but still get page tracking and the device report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppInfoUtil.getLastExitInfo()?.let { exitInfo ->
                val reason = AppInfoUtil.getExitReason(exitInfo)
                val launchInfo = mutableMapOf<String, Any?>(
                    "reason" to reason,
                    "exitInfo" to exitInfo.toString()
                ).apply {
                    putAll(getAppLaunchExtraInfo())
                }
                UBTLogUtil.logMetric("o_app_launch", 1.0, launchInfo)
                // This page id was saved by setEffectPageId during the previous process, so it
                // describes the page the user was on before the exit.
                val lastPageId = CTKVStorage.getInstance().getString("CTMonitor", "lastPageId", "")
                // 用户杀后台
                if ("user_kill" == reason && StringUtil.isNotBlank(lastPageId)) {
                    // Duration divides the gap between this boot time and the exit timestamp by
                    // 1000f, so a gap of 90000 gives 90.0; missing stored values are sent as empty
                    // strings.
                    val terminate = mutableMapOf(
                        "duration" to (CTMonitorContext.appBootTime - exitInfo.timestamp) / 1000f,
                        "pageId" to lastPageId,
                        "pageType" to CTKVStorage.getInstance().getString(
                            "CTMonitor",
                            "lastPageType",
                            ""
                        ),
                        "pageName" to CTKVStorage.getInstance().getString(
                            "CTMonitor",
                            "lastPageName",
                            ""
                        ),
                        "productName" to CTKVStorage.getInstance().getString(
                            "CTMonitor",
                            "lastProductName",
                            ""
                        ),
                    )
                    UBTLogUtil.logMetric("o_app_terminate", 1.0, terminate)
                    LogUtil.obj("CTMonitorCommonModule", "o_app_terminate", terminate)
                }
            }
        }
        // The listener is registered before the device report, so an exception there cannot stop
        // page ids from being saved.
        initPageListener()
        try {
            reportDeviceInfo()
        } catch (e: Exception) {
            LogUtil.eWithUBT("reportDeviceInfo error", e)
        }
    }

    /**
     * Returns an empty map when no activity is current or either window-mode query throws, so the
     * launch metric is still sent without these keys.
     */
    private fun getAppLaunchExtraInfo(): Map<String, Any> {
        return try {
            val curActivity = FoundationContextHolder.getCurrentActivity()
                ?: return emptyMap()
            mutableMapOf<String, Any>(
                "magicWindow" to DeviceUtil.isInMagicWindowMode(curActivity),
                "multiWindow" to DeviceUtil.isInMultiWindowMode(curActivity),
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun initPageListener() {
        // Seeds the stored page with the latest known id, because the listener only fires on later
        // page changes.
        setEffectPageId(UBTLogPrivateUtil.getUBTLatestPageID())
        UBTBusinessManager.getInstance().addPageViewChangeListener(object :
            UBTBusinessManager.IUBTExtraKeyDataListener {
            override fun onResult(pageID: String, map: Map<String, String>) {
                setEffectPageId(pageID)
            }
        })
    }

    /**
     * Writes run on a background thread, so page meta is read when the task runs and may come from
     * a later page than pageId.
     */
    private fun setEffectPageId(pageId: String) {
        ThreadUtils.runOnBackgroundThread {
            if (effectPageId(pageId)) {
                LogUtil.d(TAG, "save page id: $pageId")
                CTKVStorage.getInstance().setString("CTMonitor", "lastPageId", pageId)
                // The three page fields are updated only when page meta is available; otherwise
                // the values from an earlier page remain next to the new id.
                CTPageMeta.getInstance().getPageMetaInfo()?.let {
                    CTKVStorage.getInstance().setString("CTMonitor", "lastPageName", it.pageName ?: "")
                    CTKVStorage.getInstance().setString("CTMonitor", "lastPageType", it.pageType.type ?: "")
                    CTKVStorage.getInstance().setString("CTMonitor", "lastProductName", it.productName ?: "")
                }
            }
        }
    }

    /**
     * Rejects empty ids and the two marker values, so going to the background does not overwrite
     * the last real page.
     */
    private fun effectPageId(pageId: String): Boolean {
        return !StringUtil.isEmpty(pageId)
            && "sdk_enter_background" != pageId
            && "undefine" != pageId
    }


    /**
     * 收集设备基本信息，计算设备等级并上报
     */
    private fun reportDeviceInfo() {

        // A remote config, when present, replaces the built-in default as a whole; a remote JSON
        // without "enable" reads as false and turns off the whole report.
        val mobileConfigModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("DeviceLevelConfig")
        val deviceLevelConfig = mobileConfigModelByCategory?.configJSON() ?: getDeviceLevelDefaultConfig()

        val enabled = deviceLevelConfig.optBoolean("enable", false)
        if (!enabled) {
            return
        }

        val deviceInfo = mutableMapOf<String, String>()

        val middleLevelMem = deviceLevelConfig.optDouble("middleLevelMem", 4.2)
        val highLevelMem = deviceLevelConfig.optDouble("highLevelMem", 6.5)
        val middleLevelCpuFrequency = deviceLevelConfig.optDouble("middleLevelCpuFrequency", 1.88)
        val highLevelCpuFrequency = deviceLevelConfig.optDouble("highLevelCpuFrequency", 2.99)

        val cpuInfo = getCPUInfo()
        val maxCore = getMaxFreqCore(cpuInfo)

        // GB
        val memorySize = DeviceUtil.getTotalMemorySize() / 1024.0.toFloat() / 1024 / 1024
        val diskSize = DeviceUtil.getDiskTotalSize() / 1024.0.toFloat() / 1024 / 1024
        deviceInfo["deviceMemorySize"] = memorySize.toString()
        deviceInfo["deviceDiskSize"] = diskSize.toString()
        // maxFreq is in GHz here, taken from the fastest core found by getMaxFreqCore.
        deviceInfo["deviceCpuFrequency"] = maxCore.maxFreq.toString()
        deviceInfo["deviceCpuModel"] = cpuInfo.model
        deviceInfo["deviceCpuManufacturer"] = cpuInfo.manufacturer
        deviceInfo["deviceCpuCoreCount"] = cpuInfo.coreCount.toString()

        deviceInfo["dev_memSize"] = memorySize.toString()
        deviceInfo["dev_cpuModel"] = cpuInfo.model

        deviceInfo["dev_cpuManufacturer"] = cpuInfo.manufacturer
        deviceInfo["dev_cpuCoreCount"] = cpuInfo.coreCount.toString()

        // Fewer than 8 cores or memory below middleLevelMem always gives LOW_END, whatever the CPU
        // speed, and the per-core dev_ keys are then left out.
        val levelStr = if (memorySize < middleLevelMem || cpuInfo.coreCount < 8) {
            LOW_END
        } else {
            deviceInfo["dev_cpuFrequency"] = maxCore.maxFreq.toString()
            deviceInfo["dev_cpuPart"] = maxCore.info["CPU part"] ?: ""
            deviceInfo["dev_cpuImplementer"] = maxCore.info["CPU implementer"] ?: ""
            // 判断是否泰山架构
            if ("Kirin" == cpuInfo.model && isTaiShanArch(maxCore, deviceLevelConfig)) {
                HIGH_END
            } else {
                // Example with the default config: 8 cores, 7.0 GB and a 2.8 GHz core with a part
                // that is not listed gives 2.8 * 0.8 = 2.24, which is at least 1.88 but below
                // 2.99, so MIDDLE_END. A listed part at 3.2 GHz keeps 3.2, and with at least 6.5
                // GB that gives HIGH_END.
                val equivalentFreq = getEquivalentFreq(maxCore, deviceLevelConfig)
                if (equivalentFreq < middleLevelCpuFrequency) {
                    LOW_END
                } else if (equivalentFreq < highLevelCpuFrequency || memorySize < highLevelMem) {
                    MIDDLE_END
                } else {
                    HIGH_END
                }
            }
        }
        // The level is published in three places: the shared device type, the analytics global
        // vars, and the stored "deviceLevel" key written after the metric is logged.
        DeviceUtil.mDeviceTypeLevel = DeviceUtil.DeviceTypeLevel.create(levelStr)
        val globalVars = mutableMapOf<String, Any>()
        globalVars["deviceLevel"] = levelStr
        UBTMobileAgent.getInstance().setGlobalVars(globalVars)
        deviceInfo["deviceLevel"] = levelStr

        // 设备宽高
        val deviceSize = DeviceUtil.getWindowRealSize()
        deviceInfo["deviceScreenWidth"] = deviceSize[0].toString()
        deviceInfo["deviceScreenHeight"] = deviceSize[1].toString()
        // The dp width and height and the tablet flags are recorded only for devices that are not
        // foldable.
        val screenType = if (DeviceUtil.isFoldDevice()) {
            "foldable"
        } else {
            val context = FoundationContextHolder.context
            val dm: DisplayMetrics = context.resources.displayMetrics
            val isTabletBySW = context.resources.getBoolean(R.bool.ct_performance_isTablet)
            val isTableByConfig = isTablet(context)
            // Converts pixels to dp, so 1080 px at density 2.75 gives about 392.7.
            val deviceWidth = dm.widthPixels / dm.density
            val deviceHeight = dm.heightPixels / dm.density
            deviceInfo["dev_screenWidth"] = deviceWidth.toString()
            deviceInfo["dev_screenHeight"] = deviceHeight.toString()
            when {
                isTabletBySW || isTableByConfig -> {
                    // Both flags are written only in the tablet branch, so the metric shows which
                    // check or checks matched.
                    deviceInfo["dev_isTabletBySW"] = if (isTabletBySW) "1" else "0"
                    deviceInfo["dev_isTabletByConfig"] = if (isTableByConfig) "1" else "0"
                    "tablet"
                }
                else -> "default"
            }
        }
        deviceInfo["deviceType"] = screenType

        // voiceOver 辅助功能
        FoundationLibConfig.getBaseInfoProvider()?.run {
            deviceInfo["deviceVoiceOver"] = if (voiceOverEnabled) "1" else "0"
        }

        addFontScaleInfo(deviceInfo)
        addDarkModeInfo(deviceInfo)

        UBTLogUtil.logMetric("o_app_device_level", 1.0, deviceInfo)
        CTKVStorage.getInstance().setString("CTMonitor", "deviceLevel", levelStr)
        if (LogUtil.xlgEnabled()) {
            LogUtil.obj("CTMonitorCommonModule", "reportDeviceInfo ", deviceInfo)
        }

    }

    private fun addDarkModeInfo(deviceInfo: MutableMap<String, String>) {
        deviceInfo["isOSDarkModeEnabled"] =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (FoundationContextHolder.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES).toString()
            } else {
                "false"
            }
        deviceInfo["isAPPDarkModeEnabled"] = config.isAppDarkMode.toString()
    }

    private fun addFontScaleInfo(deviceInfo: MutableMap<String, String>) {
        val fontScale =
            FoundationContextHolder.context.resources.configuration.fontScale.toString()
        deviceInfo["systemFontScale"] = fontScale

        // Reports the app's own scale factor when that feature is enabled, otherwise the same
        // value as systemFontScale.
        deviceInfo["fontScale"] = CTAccessibleManger.fontScaleFactor.run {
            if (this.enable) this.fontScaleFactor.toString() else fontScale
        }
    }

    private fun isTablet(context: Context): Boolean {
        val screenLayout: Int = context.resources.configuration.screenLayout
        // The size bits are compared as numbers, so both LARGE and XLARGE screen layouts count as
        // tablets.
        val def = (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        return def
    }

    /**
     * Falls back to an empty JSONObject if parsing fails, and optBoolean("enable", false) then
     * ends the report.
     */
    private fun getDeviceLevelDefaultConfig(): JSONObject {
        return try {
            JSONObject(DEVICE_LEVEL_DEFAULT_CONFIG)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    private fun isTaiShanArch(cpuCoreInfo: CPUCoreInfo, config: JSONObject): Boolean {
        // CPU implementer: 0x48 CPU part: 0xd02 0xd03 0xd05

        val implementer = cpuCoreInfo.info["CPU implementer"] ?: ""
        // Only implementer 0x48 can match; any other implementer or a missing key returns false.
        if ("0x48".equals(implementer, true)) {
            val part = cpuCoreInfo.info["CPU part"] ?: ""
            // 如果有泰山化核支持配置，按配置算
            val taiShanParts = config.optJSONArray("taiShanParts")
            // A configured taiShanParts array replaces the built-in part list completely, so an
            // empty array never matches.
            if (taiShanParts == null) {
                if (("0xd02".equals(part, true)
                        || "0xd03".equals(part, true)
                        || "0xd05".equals(part, true)
                            )
                ) {
                    return true
                }
            } else {
                for (i in 0 until taiShanParts.length()) {
                    val taisahnPart = taiShanParts.optString(i)
                    if (taisahnPart?.equals(part, true) == true) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * @return 等效频率
     */
    private fun getEquivalentFreq(cpuCoreInfo: CPUCoreInfo, config: JSONObject): Float {
        // 如果有 cortex-x 支持配置，按配置算
        val cortexXParts = config.optJSONArray("cortex-xParts") ?: return cpuCoreInfo.maxFreq
        val part = cpuCoreInfo.info["CPU part"] ?: ""
        for (i in 0 until cortexXParts.length()) {
            val cortexXPart = cortexXParts.optString(i)
            // Parts in the list count at full frequency; the comparison ignores case, so "0xD44"
            // matches "0xd44".
            if (cortexXPart?.equals(part, ignoreCase = true) == true) {
                return cpuCoreInfo.maxFreq
            }
        }

        // Looks up a per-part factor by lowercased part id, and uses 0.8 when the key or the whole
        // object is absent; the default config has no such object, so unlisted parts are always
        // scaled by 0.8.
        val equivalentFreq: Float? = config.optJSONObject("cortexEquivalentFreq")?.let {
            val partKey = part.lowercase(Locale.ROOT)
            val value = it.optDouble(partKey, 0.8)
            value.toFloat()
        }

        return cpuCoreInfo.maxFreq * (equivalentFreq ?: 0.8f)
    }

    private fun getMaxFreqCore(cpuInfo: CPUInfo): CPUCoreInfo {
        var max = 0f
        var res: CPUCoreInfo? = null
        // The strict comparison keeps the first core among equal maxima and skips cores whose
        // frequency is 0.
        for (core in cpuInfo.cpuCoreInfo) {
            if (core.maxFreq > max) {
                max = core.maxFreq
                res = core
            }
        }
        // When no core has a positive frequency, a placeholder core with 0 GHz and empty info is
        // returned, so later lookups give empty strings.
        return res ?: CPUCoreInfo(0f, emptyMap())
    }

    private fun getCPUInfo(): CPUInfo {
        val coreCount = Runtime.getRuntime().availableProcessors()
        val coreList = getCPUCoreInfos(coreCount)
        var manufacturer = "unknown"
        var model = "unknown"
        // The SoC fields exist only from API level 31; earlier devices report "unknown", which
        // never equals the model checked in reportDeviceInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            manufacturer = Build.SOC_MANUFACTURER
            model = Build.SOC_MODEL
        }
        return CPUInfo(
            coreCount = coreCount,
            cpuCoreInfo = coreList,
            manufacturer = manufacturer,
            model = model,
        )
    }

    private fun getCPUCoreInfos(coreCount: Int): List<CPUCoreInfo> {
        val cpuInfoList = mutableListOf<CPUCoreInfo>()
        val cpuInfoByCmd = getCPUInfoByCmd()

        // Core indexes are assumed to run from 0 to coreCount - 1, matching the "processor" values
        // used as keys in the cpuinfo map.
        for (coreIndex in 0 until coreCount) {
            val cmd = "cat /sys/devices/system/cpu/cpu$coreIndex/cpufreq/cpuinfo_max_freq"
            // The sysfs value is in kHz and dividing by 1e6 gives GHz, so 2995200 becomes 2.9952;
            // unreadable or non-numeric output becomes 0.
            val freq = runCmd(cmd).trim().toLongOrNull() ?: 0L
            val key = coreIndex.toString()
            val cpuCoreInfo = CPUCoreInfo(
                maxFreq = freq / 1e6.toFloat(),
                info = cpuInfoByCmd[key] ?: emptyMap()
            )
            cpuInfoList.add(cpuCoreInfo)
        }
        return cpuInfoList
    }

    /**
     *  processor 	: 0
     *  model name 	: Kirin 9006S
     *  BogoMIPS 	: 30.00
     *  Features 	: fp asimd evtstrm aes pmull sha1 sha2 crc32
     *  CPU implementer : 0x48
     *  CPU architecture: 8
     *  CPU variant 	: 0x4
     *  CPU part 	: 0xd02
     *  CPU revision 	: 0
     */
    private fun getCPUInfoByCmd(): Map<String, Map<String, String>> {
        val cpuInfo: MutableMap<String, Map<String, String>> = mutableMapOf()
        try {
            val reader = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            var item = mutableMapOf<String, String>()
            while (reader.readLine().also { line = it } != null) {
                // Splits on every colon but keeps only the first two parts, so any text after a
                // second colon in a value is dropped.
                val lineItem = line!!.split(":")
                if (lineItem.size > 1) {
                    item[lineItem[0].trim()] = lineItem[1].trim()
                    continue
                }
                // A line without a colon, such as a blank line, closes the current block; the
                // block is kept only if it has a "processor" key, and a later block with the same
                // processor value replaces the earlier one.
                item["processor"]?.let {
                    cpuInfo[it] = item
                }
                item = mutableMapOf()
            }
            reader.close()
        } catch (e: Exception) {
            // On failure the blocks parsed so far are returned, and cores without a block get
            // empty info.
            LogUtil.e("error when getCPUInfoByCmd", e)
        }
        return cpuInfo
    }

    private fun runCmd(cmd: String): String {
        val builder = StringBuilder()
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(cmd)
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) builder.append(line)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            // The process is destroyed in every case so no child process is left running.
            process?.destroy()
        }
        return builder.toString()
    }

    /**
     * Nothing is registered here to undo; the page listener added in start stays attached.
     */
    override fun stop() {

    }

    companion object {

        private const val TAG = "CTMonitorCommonModule"
        /**
         * Built-in thresholds used when no remote config exists; they match the optDouble
         * fallbacks in reportDeviceInfo but contain no cortexEquivalentFreq object.
         */
        private const val DEVICE_LEVEL_DEFAULT_CONFIG = "{\"enable\":true,\"cortex-xParts\":[\"0xD44\",\"0xD48\",\"0xD4E\",\"0xD82\",\"0xD85\"],\"taiShanParts\":[\"0xd02\",\"0xd03\",\"0xd05\"],\"middleLevelMem\":4.2,\"highLevelMem\":6.5,\"middleLevelCpuFrequency\":1.88,\"highLevelCpuFrequency\":2.99}";

        /**
         * These strings are stored and logged as the level and are also passed to
         * DeviceTypeLevel.create.
         */
        private const val LOW_END = "LOW_END"

        private const val MIDDLE_END = "MIDDLE_END"

        private const val HIGH_END = "HIGH_END"
    }


}
