/*
 * Resolves the base gateway URL for the production, FAT and UAT environments and caches it in the
 * object's fields. Each getter returns its cached value first. Otherwise it reads its key from the
 * "PayIndex" mobile config category, then falls back to a built-in default, and stores the result.
 * The test getters defer to the production getter in the production environment. They also return
 * a configured debug server before reading config, without caching it. The CFT helpers choose test
 * or production hosts by environment.
 */
package ctrip.android.pay.foundation.http.env

import android.text.TextUtils
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.service.mobileconfig.CtripMobileConfigManager

object PayBaseUrlUtils {

    private const val MOBILE_CONFIG_CATEGORY_PAT = "PayIndex"


    private const val CONFIG_PRO_KEY = "payProBaseUrl"
    private const val CONFIG_FAT_KEY = "payFatBaseUrl"
    private const val CONFIG_UAT_KEY = "payUatBaseUrl"
    /**
     * Empty means not yet resolved, so a getter keeps re-resolving until a non-empty value is
     * stored; the defaults are non-empty, so one full resolution is enough.
     */
    private var proUrl: String? = ""
    private var fatUrl: String? = ""
    private var uatUrl: String? = ""

    /**
     * Public CFT base URLs; the FAT and UAT values are identical.
     */
    const val FAT_URL_CFT = "https://test-cft.example/restful/soa2"
    const val UAT_URL_CFT = "https://test-cft.example/restful/soa2"
    const val PRO_URL_CFT = "https://cft.example/restful/soa2"

    /**
     * Fallbacks used when the mobile config gives no non-empty value for the matching key.
     */
    private const val DEFAULT_FAT_URL = "https://fat-gateway.example/restful/soa2"
    private const val DEFAULT_UAT_URL = "https://uat-gateway.example/restful/soa2"
    private const val DEFAULT_PRO_URL = "https://pro-gateway.example/restful/soa2"


    /**
     * The order is the cached value, then the config key payProBaseUrl, then DEFAULT_PRO_URL; the
     * config is therefore read only until the first successful resolution.
     */
    fun getProUrl(): String {
        if (!TextUtils.isEmpty(proUrl)) return proUrl ?: ""
        getUrlFromMobileConfig(CONFIG_PRO_KEY)?.let {
            if (!TextUtils.isEmpty(it)) {
                proUrl = it
            }
        }
        if (TextUtils.isEmpty(proUrl)) {
            proUrl = DEFAULT_PRO_URL
        }
        return proUrl ?: ""
    }

    fun getFatUrl(): String {
        if (!TextUtils.isEmpty(fatUrl)) return fatUrl ?: ""
        // In production, FAT requests share the production URL and fatUrl stays empty, so this
        // branch runs again on every call.
        if (Env.isProductEnv()) {
            return getProUrl()
        }
        // A debug server beats the config and the default, and fatUrl is not set here. A value
        // already cached above is still returned before this check.
        getTestServerUrl()?.let { return it }
        getUrlFromMobileConfig(CONFIG_FAT_KEY)?.let {
            if (!TextUtils.isEmpty(it)) {
                fatUrl = it
            }
        }
        if (TextUtils.isEmpty(fatUrl)) {
            fatUrl = DEFAULT_FAT_URL
        }
        return fatUrl ?: ""
    }

    fun getUatUrl(): String {
        // Follows the same order as getFatUrl, using the UAT config key and default.
        if (!TextUtils.isEmpty(uatUrl)) return uatUrl ?: ""
        if (Env.isProductEnv()) {
            return getProUrl()
        }
        getTestServerUrl()?.let { return it }
        getUrlFromMobileConfig(CONFIG_UAT_KEY)?.let {
            if (!TextUtils.isEmpty(it)) {
                uatUrl = it
            }
        }
        if (TextUtils.isEmpty(uatUrl)) {
            uatUrl = DEFAULT_UAT_URL
        }
        return uatUrl ?: ""
    }

    /**
     * The payment server of the debug environment screen (SystemParams IP and port), which serves
     * the test environments when set; read on every call, so a new setting applies at once.
     */
    fun getTestServerUrl(): String? {
        val ip = PayKVStorageUtil.getString("SystemParams", "iphone_payment_server_Ip", "")
        val port = PayKVStorageUtil.getInt("SystemParams", "iphone_payment_server_Port", 0)
        return if (ip.isNullOrBlank() || port <= 0) null else "http://$ip:$port/restful/soa2"
    }

    /**
     * 读取后台配置的接口URL
     */
    private fun getUrlFromMobileConfig(key: String): String {
        // Any exception while reading or parsing the config is logged and becomes an empty string,
        // which the getters treat as no value.
        return try {
            val entity = CtripMobileConfigManager.getMobileConfigModelByCategory(MOBILE_CONFIG_CATEGORY_PAT)
            // The parse step runs before jsonObjContent is read; that content is logged as a dev
            // trace, or an empty string when it is null.
            entity?.parseToJsonObject()
            val json = entity?.jsonObjContent
            PayLogUtil.payLogDevTrace("o_pay_http_url_mobile_config", json?.toString() ?: "")
            return if (entity != null) {
                json?.optString(key) ?: ""
            } else {
                ""
            }
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_parse_payBaseUrl_error")
            ""
        }
    }

    fun getCFTLoginUrl(): String {
        // Returns a domain suffix with a leading dot: the test one in FAT or UAT, the production
        // one in every other environment.
        return if (Env.isFAT() || Env.isUAT()) {
            ".test-cft.example"
        } else {
            ".cft.example"
        }
    }

    fun getCFTUrl(): String {
        return if (Env.isFAT() || Env.isUAT()) {
            // In FAT or UAT a configured debug server replaces the test CFT URL; all other
            // environments get the production URL.
            getTestServerUrl() ?: "https://test-cft.example/restful/soa2"
        } else {
            "https://cft.example/restful/soa2"
        }
    }
}
