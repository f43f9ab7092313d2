/*
 * Reads payment switches, links and limits from the mobile-config service by category name,
 * falling back to a default when a category or key is missing. Almost every value goes through the
 * private getPayMobileConfig(String?), which fetches a category synchronously, parses it and
 * returns its JSON content, or null on an exception. Values are kept in three ways: nullable
 * fields filled on first read, lazy properties computed once per process, and
 * isSupportTimeDifferenceAuth, which is read again on every access. The public callback overload
 * instead waits asynchronously for the PayConfig category. The cache fields are plain vars with no
 * synchronisation.
 */
package ctrip.android.pay.business.utils

import android.text.TextUtils
import ctrip.android.pay.foundation.http.model.KeyValueItem
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import org.json.JSONObject

object PayMobileConfig {
    /**
     * Default category; getPayMobileConfig also uses it when passed null.
     */
    private val MOBILE_CONFIG_CATEGORY_PAT = "PayIndex"
    //并行发送配置的key
    private val CRN_LINK_INDEX = "PayParallelModeIndex"
    /**
     * Category read by getPrePayLink, getFastPayLink and parallelModeTimeout alike.
     */
    private val CRN_LINK_INDEX_FAST = "FastPayParallelModeIndex"
    private val PAY_ENTER_ALARM_CONFIG = "PayEnterAlarm"
    private val PAY_CONFIG = "PayConfig"
    private val PAY_SIGN_COMPONENT_CONFIG = "PaySignComponentConfig"


    /**
     * The link caches treat an empty string as unset, so an empty or missing config value is
     * fetched again on every call.
     */
    private var fastPayLinkCache: String? = null
    private var prePayLinkCache: String? = null
    private var parallelModeTimeoutCache: Long? = null
    /**
     * The alarm window and count caches treat null or a value of 0 or below as unset and fetch
     * again.
     */
    private var mEnterPayAlarmTimes: Long? = null
    private var mEnterPayAlarmCount: Int? = null
    private var mIsEnableAppScene: Boolean? = null

    private val IS_ENABLE_APP_SCENE = "isEnableAppScene"
    private val ENTER_PAY_ALARM_TIMES = "enterPayAlarmTimes"
    private val ENTER_PAY_ALARM_COUNT = "enterPayAlarmCount"

    /**
     * The first call caches the result even when the category is missing, so that false is never
     * re-read. Each later call logs the cached value.
     */
    fun isEnableAppScene(): Boolean {
        if (mIsEnableAppScene != null) {
            PayLogUtil.payLogDevTrace("o_pay_read_isEnableAppScene", "isEnableAppScene:${mIsEnableAppScene}")
            return mIsEnableAppScene ?: false
        } else {
            val jsonObject = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)
            val optBoolean = jsonObject?.optBoolean(IS_ENABLE_APP_SCENE, false) ?: false
            mIsEnableAppScene = optBoolean
            return optBoolean
        }
    }

    /**
     * A configured 0 is cached, but it fails the > 0 test, so the next call fetches again; the
     * caller gets a window of 0 ms, in which only entries in the same millisecond count. A missing
     * key or category gives 6000.
     */
    fun enterPayAlarmTimes(): Long {
        return if (mEnterPayAlarmTimes == null || (mEnterPayAlarmTimes ?: 0L) <= 0L) {
            val jsonObject = getPayMobileConfig(PAY_ENTER_ALARM_CONFIG)
            val optLong = jsonObject?.optLong(ENTER_PAY_ALARM_TIMES, 6000L) ?: 6000L
            mEnterPayAlarmTimes = optLong
            optLong
        } else {
            mEnterPayAlarmTimes ?: 6000L
        }
    }

    /**
     * Defaults to 3. A configured 1 makes enterPay alarm on every entry, because each first entry
     * already reaches the count.
     */
    fun enterPayAlarmCount(): Int {
        return if (mEnterPayAlarmCount == null || (mEnterPayAlarmCount ?: 0) <= 0) {
            val jsonObject = getPayMobileConfig(PAY_ENTER_ALARM_CONFIG)
            val optInt = jsonObject?.optInt(ENTER_PAY_ALARM_COUNT, 3) ?: 3
            mEnterPayAlarmCount = optInt
            optInt
        } else {
            mEnterPayAlarmCount ?: 3
        }
    }

    /**
     * Asynchronous: the block runs when the manager invokes the callback, and it receives null if
     * the model is null.
     */
    fun getPayMobileConfig(block: (JSONObject?) -> Unit) {
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady(PAY_CONFIG, object: CtripMobileConfigManager.AsyncCtripMobileConfigCallBack {
            override fun getCtripMobileConfigModel(model: CtripMobileConfigManager.CtripMobileConfigModel?) {
                val jsonObject = model?.contentToJsonObject()
                block(jsonObject)
            }
        }, true)
    }

    /**
     * Parses the model before reading jsonObjContent, so the content is read only after parsing;
     * any exception is logged and null is returned.
     */
    private fun getPayMobileConfig(config: String?): JSONObject? {
        try {
            val configStr = if (config != null) {
                config
            } else {
                MOBILE_CONFIG_CATEGORY_PAT
            }
            val model = CtripMobileConfigManager.getMobileConfigModelByCategory(configStr)
            model?.parseToJsonObject()
            return model?.jsonObjContent
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_parse_mobile_config_error")
        }
        return null
    }

    /**
     * The JvmName avoids a clash between the property getter and getPrePayLink(), both of which
     * would otherwise be getPrePayLink on the JVM.
     */
    @get:JvmName("prePayLinkValue")
    val prePayLink: String get() = getPrePayLink()

    @get:JvmName("fastPayLinkValue")
    val fastPayLink: String get() = getFastPayLink()

    /**
     * Reads pre_payLink from the same category as the fast link.
     */
    fun getPrePayLink(): String {
        if(TextUtils.isEmpty(prePayLinkCache)) {
            val jsonObject = getPayMobileConfig(CRN_LINK_INDEX_FAST)
            prePayLinkCache = jsonObject?.optString("pre_payLink", "")
        }
        return prePayLinkCache ?: ""
    }

    fun getFastPayLink(): String {
        if(TextUtils.isEmpty(fastPayLinkCache)) {
            val jsonObject = getPayMobileConfig(CRN_LINK_INDEX_FAST)
            fastPayLinkCache = jsonObject?.optString("fast_payLink", "")
        }
        return fastPayLinkCache ?: ""
    }

    /**
     * Cached on the first call even when the category is missing, so a 3000 ms fallback stays for
     * the process lifetime.
     */
    fun parallelModeTimeout(): Long {
        if(parallelModeTimeoutCache == null) {
            val jsonObject = getPayMobileConfig(CRN_LINK_INDEX_FAST)
            parallelModeTimeoutCache = jsonObject?.optLong("android_time_out", 3000) ?: 3000
        }
        return parallelModeTimeoutCache ?: 3000
    }

    /**
     * 跨栈降级h5开关
     */
    val isDowngradeToH5: Boolean by lazy {
        // Like the other lazy flags, the first result, including a false caused by a failed read,
        // is fixed for the rest of the process.
        val jsonObject = getPayMobileConfig(PAY_CONFIG)
        jsonObject?.optBoolean("isDowngradeToH5") ?: false
    }

    /**
     * 是否开启Android后付收银台
     */
    val isOpenFastComponent: Boolean by lazy {
        val jsonObject = getPayMobileConfig(PAY_CONFIG)
        jsonObject?.optBoolean("isOpenFastComponentAndroid") ?: false
    }
    /**
     * 是否开启Android便捷收银台
     */
    val isOpenSpeedPayComponent: Boolean by lazy {
        val jsonObject = getPayMobileConfig(PAY_CONFIG)
        jsonObject?.optBoolean("isOpenSpeedPayComponentAndroid") ?: false
    }
    /**
     * 是否开启Android预付组件
     */
    val isOpenPrePayComponent: Boolean by lazy {
        val jsonObject = getPayMobileConfig(PAY_CONFIG)
        jsonObject?.optBoolean("isOpenPrePayComponentAndroid") ?: false
    }
    /**
     * 是否开启免密开通组件
     */
    val isOpenSignPayComponent: Boolean by lazy {
        val jsonObject = getPayMobileConfig(PAY_SIGN_COMPONENT_CONFIG)
        PayLogUtil.payLogDevTrace("o_pay_isOpenSignPayComponent", jsonObject?.toString())
        // True only when abResultAdr is exactly "B"; a missing config gives null, which compares
        // as false.
        jsonObject?.optString("abResultAdr") == "B"
    }

    /**
     * 是否开启预加载
     */
    val preLoadSwitch: Boolean by lazy {
        val jsonObject = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)
        jsonObject?.optBoolean("android_preload_is_open") ?: false
    }
    /**
     * 预加载超时时间
     */
    val preLoadTimeout: Long by lazy {
        val jsonObject = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)
        jsonObject?.optLong("preload_timeout", 2000) ?: 2000
    }

    /** Whether real-name authentication may be asked after the payment (off when unset). */
    val isSupportTimeDifferenceAuth: Boolean
        get() = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)?.optBoolean("isSupportTimeDifferenceAuth") ?: false

    /**
     * 新版指纹
     */
    val isUseFingerNewApi: Boolean by lazy {
        val jsonObject = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)
        val optBoolean = jsonObject?.optBoolean("isUseFingerNewApi") ?: false
        PayLogUtil.logDevTrace("o_pay_isUseFingerNewApi", mapOf("isUseFingerNewApi" to optBoolean))
        optBoolean
    }

    /**
     * 是否使用新版回调模型
     */
    val isUseNewCallbackModel: Boolean by lazy {
        val jsonObject = getPayMobileConfig(MOBILE_CONFIG_CATEGORY_PAT)
        val optBoolean = jsonObject?.optBoolean("isUseNewCallbackModel") ?: false
        PayLogUtil.logDevTrace("o_pay_isUseNewCallbackModel", mapOf("isUseNewCallbackModel" to optBoolean))
        optBoolean
    }

    /**
     * 转发层网络库并行发送ab开关
     */
    val getParallelModeTextCode: String by lazy {
        // Falls back to "A" when the category is missing or test_code is empty.
        val jsonObject = getPayMobileConfig("PayParallelModeIndex")
        if (jsonObject != null) {
            payFullLinkLog("o_pay_parse_mobile_config", "转发层获取并行AB开关", hashMapOf("data" to jsonObject.toString()))
            val textCode = jsonObject.optString("test_code")
            if (!TextUtils.isEmpty(textCode)) {
                textCode
            } else {
                "A"
            }
        } else {
            "A"
        }
    }
    /**
     * paymentNotify配置
     */
    val getPaymentNotify: String by lazy {
        val jsonObject = getPayMobileConfig("PayIndex")
        if (jsonObject != null) {
             jsonObject.optString("paymentNotify") ?: ""

        } else {
            ""
        }
    }

    /**
     * 解析CollectBanks配置为银行列表
     */
    fun getCollectBanks(): MutableList<KeyValueItem>? {
        // CollectBanks holds a JSON array string that is parsed into KeyValueItem objects; the
        // method returns null when the key is missing or empty.
        val jsonObject = getPayMobileConfig("PayIndex")
        PayLogUtil.payLogDevTrace("o_pay_parse_mobile_config", jsonObject?.toString())
        val collectBanks = jsonObject?.optString("CollectBanks") ?: ""
        if(!TextUtils.isEmpty(collectBanks)) {
            return JSONs.parseArray(collectBanks, KeyValueItem::class.java)
        }
        return null
    }
}
