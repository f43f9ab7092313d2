/*
 * Reads the notification switch from the AccountSDKConfig mobile config once, on first use, and
 * exposes it as a static method for Java callers.
 */
package ctrip.android.loginbase.util.config

import ctrip.android.service.mobileconfig.CtripMobileConfigManager

object LoginMobileConfig {
    /**
     * Evaluated once and then cached, so later config changes are not seen; a missing category,
     * JSON or key gives false.
     */
    private val loginNotificationSwitch: Boolean by lazy {
        val json = CtripMobileConfigManager.getMobileConfigModelByCategory("AccountSDKConfig")?.configJSON()
        json?.optBoolean("isNotificationSwitch") ?: false
    }

    @JvmStatic
    fun isNotificationSwitch(): Boolean = loginNotificationSwitch
}
