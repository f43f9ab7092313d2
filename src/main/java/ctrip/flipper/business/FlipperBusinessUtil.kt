/*
 * Holds the process-wide switches that gate debug reporting: whether the debug tool plugin is
 * usable and whether the in-app console is on. The tool flag starts from whether a plugin class
 * can be loaded, and the enable and disable calls can change it later; those calls also save the
 * choice to key-value storage. While the flag is false, the reporter getters return null and the
 * cache helper does nothing. The console flag is read from storage on every query and copied into
 * a private field.
 */
package ctrip.flipper.business

import com.ctrip.ubt.mobile.UBTQRDebug
import ctrip.foundation.ProguardKeep
import ctrip.foundation.storage.CTKVStorage

@ProguardKeep
object FlipperBusinessUtil{

    /**
     * Volatile so a change made by enable or disable is seen by threads that later call
     * isTripToolsEnable.
     */
    @Volatile
    var mTripToolsEnable : Boolean

    private var appConsoleEnable = false

    init{
        // An exception from the lookup, such as ClassNotFoundException, leaves the flag false.
        var temp = false
        try {
            Class.forName("ctrip.android.triptools.TripToolPluginManager")
            temp = true
        } catch (e: Exception) {

        }
        mTripToolsEnable = temp
    }

    @JvmStatic
    fun initHttpInfoReporter(): IHttpInfoReporter? {
        if (!isTripToolsEnable()){
            return null
        }
        return FlipperNetworkPluginContainer.initHttpInfoReporter()
    }

    @JvmStatic
    fun getRNProfileReporter(): IRNProfileReporter? {
        if (!isTripToolsEnable()){
            return null
        }
        return FlipperRNProfilePluginContainer.initRNProfileReporter()
    }

    @JvmStatic
    fun addRNProfileMessageToCache(message: String) {
        if (!isTripToolsEnable()){
            return
        }
        return FlipperRNProfilePluginContainer.addToCache(message)
    }

      fun startMagnetDebug() {
        UBTQRDebug.getInstance().processUBTFlipperDebug(true)
    }

     fun stopMagnetDebug() {
        UBTQRDebug.getInstance().processUBTFlipperDebug(false)
    }

    private const val FLIPPER_DEV_TOOLS_MMKV_DOMAIN = "flipperDevToolsMMKVDomain"

    private const val FLIPPER_DEV_TOOLS_MMKV_KEY_FUNC_ENABLE = "funcEnable"

    /**
     * Saves true under the dev-tools domain and turns the flag on for this process at once.
     */
    @JvmStatic
    fun enableFlipperDevToolsInProduct(){
        CTKVStorage.getInstance().setBoolean(FLIPPER_DEV_TOOLS_MMKV_DOMAIN, FLIPPER_DEV_TOOLS_MMKV_KEY_FUNC_ENABLE, true)
        mTripToolsEnable = true
    }

    @JvmStatic
    fun disableFlipperDevToolsInProduct(){
        CTKVStorage.getInstance().setBoolean(FLIPPER_DEV_TOOLS_MMKV_DOMAIN, FLIPPER_DEV_TOOLS_MMKV_KEY_FUNC_ENABLE, false)
        mTripToolsEnable = false
    }

    private fun isFlipperDevToolsProductEnable() : Boolean{
        return CTKVStorage.getInstance().getBoolean(FLIPPER_DEV_TOOLS_MMKV_DOMAIN, FLIPPER_DEV_TOOLS_MMKV_KEY_FUNC_ENABLE, false)
    }

    private const val APP_CONSOLE_SWITCH_DOMAIN = "appConsoleSwitchDomain"

    private const val APP_CONSOLE_OPEN_KEY = "appConsoleOpen"

    @JvmStatic
    fun isAppConsoleEnable() : Boolean {
       // Reads storage on each call, with false as the default, and copies the result into
       // appConsoleEnable.
       return CTKVStorage.getInstance().getBoolean(APP_CONSOLE_SWITCH_DOMAIN, APP_CONSOLE_OPEN_KEY, false).also {
           appConsoleEnable = it
       }
    }

    @JvmStatic
    fun setAppConsoleEnable(enable : Boolean){
        appConsoleEnable = enable
        CTKVStorage.getInstance().setBoolean(APP_CONSOLE_SWITCH_DOMAIN, APP_CONSOLE_OPEN_KEY, enable)
    }

    @JvmStatic
    fun isTripToolsEnable(): Boolean {
        return mTripToolsEnable
    }

}
