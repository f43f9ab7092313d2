/*
 * Reads payment feature switches from mobile-config categories as JSON. Each switch is computed
 * once per process by lazy and logged on that first read, so config changes fetched later do not
 * affect it. getPayMobileConfig turns any failure into null, and both switches read null as off.
 */
package ctrip.android.pay.foundation.util

import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import org.json.JSONObject

object PayMobileConfigV2 {

    private const val MOBILE_CONFIG_CATEGORY_PAT = "PayIndex"
    private const val PAY_AB_TEST = "PayABTest"
    private const val PAY_CONFIG = "PayConfig"


    /**
     * 获取是否使用restapi的配置
     */
    val isUseRestapi: Boolean by lazy {
        // Yields true only when the PayABTest config exists and its "restapi" int is exactly 1; a
        // missing key reads as 0.
        val payMobileConfig = getPayMobileConfig(PAY_AB_TEST)
        val isUse = payMobileConfig != null && payMobileConfig.optInt("restapi", 0) == 1
        PayLogUtil.logDevTrace("o_pay_isUseRestapi", hashMapOf("extendKey" to isUse))
        isUse
    }

    /**
     * 是否开启人脸性能分析
     */
    val isOpenFacePtrace: Boolean by lazy {
        // A missing category, missing key or non-boolean value all give false.
        var config = getPayMobileConfig(PAY_CONFIG)?.optBoolean("isOpenFacePtrace", false) ?: false
        PayLogUtil.logDevTrace(
            "o_pay_mobileConfig",
            hashMapOf("extendKey" to config, "customKey1" to "isOpenFacePtrace")
        )
        config
    }

    /**
     * 封装通用的获取配置方法
     */
    private fun getPayMobileConfig(category: String?): JSONObject? {
        return try {
            var mobileConfigModel =
                CtripMobileConfigManager.getMobileConfigModelByCategory(category ?: MOBILE_CONFIG_CATEGORY_PAT)
            // parseToJsonObject is called before jsonObjContent is read; a null model yields null,
            // and an exception is logged and also yields null.
            mobileConfigModel?.parseToJsonObject()
            mobileConfigModel?.jsonObjContent
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_parse_mobile_config_error")
            null
        }
    }


}
