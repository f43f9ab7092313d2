/*
 * Decides once per process whether a page opening counts as launched from outside.
 * markLaunchFromExternal arms a one-shot flag, and the first getLaunchFlag call for a non-ignored
 * activity class within clearFlagDelay of appLaunch consumes it and returns "true", while other
 * calls return "false". Until appLaunch runs, launchTime stays 0, so the window check fails. Boot
 * time and the boot-success timestamp are only stored for callers.
 */
package com.ctrip.apm.uiwatch

/**
 * 标记 App 的 launch flag
 */
object UIWatchAppLaunchManager {
    @JvmStatic
    fun appLaunch() {
        // Only the first call records a time, so later calls keep the original start.
        if (launchTime == 0L) {
            launchTime = System.currentTimeMillis()
        }
    }

    @JvmStatic
    fun getLaunchFlag(entry: WatchEntry): String {
        // Example with the default 10000 ms: an unignored class 4000 ms after appLaunch gets
        // "true" and clears the flag, so the next page gets "false".
        val launchFromExternal = !ignoreActivityClasses.contains(entry.className)
        && globalLaunchFromExternalFlag
                && (System.currentTimeMillis() - launchTime < clearFlagDelay)
        if (launchFromExternal) {
            globalLaunchFromExternalFlag = false
        }
        return if (launchFromExternal) VALUE_LAUNCH_FROM_EXTERNAL else VALUE_LAUNCH_NORMAL
    }

    @JvmStatic
    fun addIgnoreClass(clazzName: String) {
        ignoreActivityClasses.add(clazzName)
    }

    @JvmStatic
    fun getAppBootSuccessTimeStamp(): Long {
        return appBootSuccessTS
    }

    @JvmStatic
    fun getAppBootTime(): Float {
        return appBootTime
    }

    @JvmStatic
    fun markLaunchFromExternal() {
        // Because marked is never reset, a later call cannot re-arm the flag after it is consumed.
        if (marked) {
            return
        }
        marked = true
        globalLaunchFromExternalFlag = true
    }

    @JvmStatic
    fun setAppBootSuccessTimeStamp(ts: Long) {
        appBootSuccessTS = ts
    }

    @JvmStatic
    fun setAppBootTime(time: Float) {
        appBootTime = time
    }

    @JvmStatic
    fun setClearFlagDelayTime(delay: Long) {
        clearFlagDelay = delay
    }

    private var marked: Boolean = false

    private var globalLaunchFromExternalFlag = false

    private val ignoreActivityClasses: MutableSet<String> = mutableSetOf()

    private var appBootTime = 0f

    private var launchTime = 0L

    private var clearFlagDelay = 10 * 1000L

    private var appBootSuccessTS = 0L

    private const val VALUE_LAUNCH_FROM_EXTERNAL = "true"
    private const val VALUE_LAUNCH_NORMAL = "false"
}
