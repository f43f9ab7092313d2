/*
 * Shared helpers for the payment module: permission and login checks, cookie writes, readable
 * error text, URL query conversion, random digit strings, React Native version lookup, payment
 * package metadata, a locally stored trace of payment steps, accessibility detection, app codes,
 * handing a scheme to a third-party app and page-close checks. The version lookup works on demand:
 * getRNVersion parses the version from the package's business data the first time and keeps it in
 * rnVersion until clearRNVersion or setRNVersion changes it. saveCRNLog reads getPaymentPkgId and
 * the payment activity stack, then appends a record to a list kept in CTStorage. The remaining
 * helpers are independent and keep no state.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.basebusiness.env.Env
import ctrip.android.bus.Bus
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.init.PayActivityStackV2
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pkg.util.PackageUtil
import ctrip.business.comm.CookieManager
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import java.util.Random

import org.json.JSONObject

object PayCommonUtil {

    /**
     * Asks the permission checker from CtripPayInit about one permission; a missing checker or any
     * exception counts as not granted.
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        var hasPermission = false
        try {
            hasPermission = CtripPayInit.getPermission()?.checkPermission(context, mutableListOf(permission))?:false
        } catch (e: Exception) {
            e.printStackTrace()
            hasPermission = false
        }
        // Only in the test environment, logs a sentence from resource strings describing the
        // permission and whether it was granted; the substring tests run in order, so a permission
        // matching none of them gets only the with/without and trailing words.
        if (Env.isTestEnv()) {
            val sb = StringBuffer()
            if (hasPermission) {
                sb.append(context.getString(R.string.pay_test_with))
            } else {
                sb.append(context.getString(R.string.pay_test_without))
            }
            if (permission.contains("CAMERA")) {
                sb.append(context.getString(R.string.pay_test_camera))
            } else if (permission.contains("RECEIVE_SMS")) {
                sb.append(context.getString(R.string.pay_test_receive_sms))
            } else if (permission.contains("READ_SMS")) {
                sb.append(context.getString(R.string.pay_test_read_sms))
            } else if (permission.contains("PHONE")) {
                sb.append(context.getString(R.string.pay_test_state))
            }
            sb.append(context.getString(R.string.pay_test_permission))
            LogUtil.d("PayUtils", sb.toString())
        }
        return hasPermission
    }

    fun isMemberLogin(): Boolean {
        // The login module answers over Bus; a null or non-Boolean answer becomes false.
        return Bus.callData(CtripPayInit.getApplication(), "login/isMemberLogin") as? Boolean ?: false
    }

    fun isNonMemberLogin(): Boolean {
        return Bus.callData(CtripPayInit.getApplication(), "login/isNonMemberLogin") as? Boolean ?: false
    }

    /**
     * An empty or null key writes nothing; otherwise the same cookie goes to both entries of the
     * domain list.
     */
    fun setCookie(key: String, value: String) {
        if (!StringUtil.emptyOrNull(key)) {
            val list = ArrayList<String>()
            list.add("31")
            list.add("32")
            CookieManager.getInstance().setCookieForDomainList(key, value, list)
        }
    }

    /**
     * In production this returns "none dev". Elsewhere the printed trace is split on "\n\tat" and
     * at most six pieces are kept: the message line plus five frames, each followed by "\n\tat"
     * again. A trace with ten frames gives eleven pieces, cut to six.
     */
    fun getErrorInfoFromThrowable(e: Throwable): String {
        var exceptionInfo = "none dev"
        if (!Env.isProductEnv()) {
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            e.printStackTrace(printWriter)
            printWriter.close()
            exceptionInfo = writer.toString()
            val exception = exceptionInfo.split("\n\tat")
                    .dropLastWhile { it.isEmpty()}
                    .toTypedArray()
            exceptionInfo = ""
            val length = if (exception.size > 6) 6 else exception.size
            for (i in 0..(length - 1)) {
                exceptionInfo += exception[i] + "\n\tat"
            }
            // Prefixes the kept text with a Chinese label.
            exceptionInfo = "异常内容：$exceptionInfo"
        }
        return exceptionInfo
    }

    fun schemeFormatJsonString(url: String?): String {
        // Turns the URL's query parameters into a JSON object string; a null or empty URL gives
        // "".
        return if (TextUtils.isEmpty(url)) "" else JSONObject(CtripURLUtil.getValueMap(Uri.parse(url))).toString()
    }

    /**
     * Builds a string of length random decimal digits; a length of zero or less gives "" because
     * the range is empty.
     */
    fun getRandomNickname(length: Int): String {
        val sb = StringBuilder()
        val random = Random()
        for (i in 0..(length - 1)) {
            sb.append(random.nextInt(10))
        }
        return sb.toString()
    }

    /**
     * Caches the parsed version; an empty cache, set at start or by clearRNVersion, triggers a new
     * parse.
     */
    fun getRNVersion(): String {
        if (TextUtils.isEmpty(rnVersion)) {
            rnVersion = parseRNVersion()
        }
        return rnVersion
    }

    fun clearRNVersion() {
        rnVersion = ""
    }

    /**
     * Overwrites the cache straight away, for the given product, without first checking whether it
     * is empty.
     */
    fun setRNVersion(productName: String? = "rn_payment_middle_plat") {
        rnVersion = parseRNVersion(productName)
    }

    fun isGreaterThanOrEqualToAndroidM(): Boolean {
        return true
    }

    /**
     * The fallback comes from DEFAULT_VERSION_MAP and is 10200 for unknown names. An empty remote
     * value is logged and gives the fallback. A number at or above the fallback is returned as it
     * was read. Anything else is logged with the bad value and gives the fallback. For example,
     * "10300" returns "10300", while "10100" or "abc" returns "10200".
     */
    fun parseRNVersion(productName: String? = "rn_payment_middle_plat"): String {
        val defaultVersion = DEFAULT_VERSION_MAP[productName] ?: DEFAULT_RN_VERSION
        val rnvHit = getBUDataFrom(productName, "rnversion")
        if (TextUtils.isEmpty(rnvHit)) {
            payFullLinkLog(
                "o_pay_bu_json_default",
                "rnVersion取本地兜底",
                hashMapOf("extendKey" to defaultVersion.toString())
            )
            return defaultVersion.toString()
        }
        val rnvHitInt = rnvHit.toIntOrNull()
        if (rnvHitInt != null && rnvHitInt >= defaultVersion) {
            return rnvHit
        }
        payFullLinkLog(
            "o_pay_bu_json_default",
            "rnversion不正确导致走到兜底场景",
            hashMapOf(
                "extendKey" to defaultVersion.toString(),
                "rnversion" to rnvHit
            )
        )
        return defaultVersion.toString()
    }

    /**
     * Reads one string from the package's business data and traces the whole JSON. Any exception
     * gives "", and the read value goes through ViewUtil.checkString with "" as its fallback.
     */
    private fun getBUDataFrom(productName: String? = "rn_payment_middle_plat", key: String): String {
        return runCatching {
            val logJson = PackageUtil.getBUDataFromPkg(productName)
            PayLogUtil.payLogDevTrace("o_pay_getPayment_dataFrom", logJson?.toString())
            logJson?.optString(key)
        }.map {
            ViewUtil.checkString(it, "")
        }.getOrDefault("")
    }

    /**
     * The return inside onSuccess leaves this function, so the result is the metadata JSON, or an
     * empty object when no package is in use. It is null only when the lookup throws.
     */
    private fun getPaymentPkgInfo(productName: String? = "rn_payment_middle_plat"): JSONObject?{
        runCatching {
            PackageUtil.getInUsePackageIfo(ViewUtil.checkString(productName, "rn_payment_middle_plat"))?.toLogMetaInfo() ?: JSONObject()
        }.onSuccess {
            PayLogUtil.payLogDevTrace("o_pay_payment_buildId", it.toString())
            return it
        }.onFailure {
            PayLogUtil.payLogDevTrace("o_pay_payment_buildId_error", it.message)
        }
        return null
    }

    /** The package's identity for the log: product, package id and build id. */
    private fun ctrip.android.pkg.PackageModel.toLogMetaInfo(): JSONObject = JSONObject().apply {
        put("productName", productName ?: "")
        put("pkgId", pkgId ?: "")
        put("buildId", buildId ?: "")
    }

    /**
     * Gives "" when the metadata is null or has no pkgId.
     */
    fun getPaymentPkgId(): String{
        return runCatching {
            val pkgInfo = getPaymentPkgInfo()
            pkgInfo?.optString("pkgId") ?: ""
        }.getOrDefault("")
    }

    /**
     * Runs on a background thread. Each record holds the page trace id, a timestamp, the trade
     * number, the package id and a multi-pay flag. It is appended to the JSON list stored under
     * domain "rn_payment_middle_plat" and key "c_pay_chain", and the list is written back only if
     * building and serializing succeed. Failures are only traced.
     */
    fun saveCRNLog(tradeNo: String?) {
        ThreadUtils.runOnBackgroundThread {
            runCatching {
                val eachCRNLog: MutableMap<String, Any?> = mutableMapOf()
                eachCRNLog["pageTraceId"] = ViewUtil.checkString(PayHttpServerHelper.getPageTraceId())
                eachCRNLog["date"] = Date().time
                eachCRNLog["tradeNo"] = ViewUtil.checkString(tradeNo)
                eachCRNLog["qpTag"] = ViewUtil.checkString(getPaymentPkgId())
                // The flag is 1 when more than one payment page is stacked, per checkHasPayment.
                eachCRNLog["isMultiPay"] = if(checkHasPayment()) 1 else 0
                val listString = CTStorage.getInstance().get(
                    "rn_payment_middle_plat",
                    "c_pay_chain",
                    ""
                )
                // An empty stored value starts a new list; otherwise the stored text is parsed as
                // a list of maps.
                val data: MutableList<MutableMap<String, Any?>>? = if (TextUtils.isEmpty(listString)) arrayListOf() else {
                    JSON.parseObject<MutableList<MutableMap<String, Any?>>>(listString, object: TypeReference<MutableList<MutableMap<String, Any?>>>(){})
                }
                data?.add(eachCRNLog)
                JSON.toJSONString(data)
            }.onSuccess {
                PayLogUtil.payLogDevTrace("o_pay_save_crn_log",it)
                CTStorage.getInstance().set("rn_payment_middle_plat", "c_pay_chain", it, -1)
            }.onFailure {
                PayLogUtil.payLogDevTrace("o_pay_save_crn_log_error", it.message)
            }
        }
    }

    /**
     * True when any one of these holds: the test environment with the "old_payment" pay preference
     * set, the aging accessibility mode, or the screen reader.
     */
    fun isAccessibleMode(): Boolean {
        // 无障碍模式
        return (Env.isTestEnv() && PaySPUtil.getInfoInPaySP("old_payment", false) == true) ||  FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode() || FoundationLibConfig.getBaseInfoProvider().getVoiceOverEnabled() || false
    }

    /**
     * Maps the host app id to an app code; an unrecognised id gets the same code as "99999999".
     */
    fun getAppCode(): String{
        return when (AppInfoConfig.getAppId()) {
            "99999999" -> "ctripAppAndroid"
            "5193" -> "ctripFinanceAppAndroid"
            "5204" -> "ctripLoanAppAndroid"
            "5208" -> "zhixingFastAppAndroid"
            "1003" -> "zhixingAppAndroid"
            "5101" -> "zhixingFlightAppAndroid"
            "5107" -> "CBPAppAndroid"
            "5077" -> "TripPalAppAndroid"
            "5125" -> "qunarAppAndroid"
            "1002" -> "tieyouAppAndroid"
            "5112" -> "corpCtripAppAndroid"
            else -> "ctripAppAndroid"
        }
    }

    /**
     * Does nothing if either the context or the URI is null. Otherwise the base info provider
     * decides, usually through a dialog, whether to open the third-party app, and the callbacks
     * trace the choice and call the matching lambda.
     */
    fun sendScheme(activity: Context?, uri: Uri?, appName: String, ijaakey: String?, source: String? = "pay", positiveClick: () -> Unit = {}, negativeClick: () -> Unit = {}) {
        if (activity != null && uri != null) {
            PayLogUtil.payLogDevTrace("o_pay_start_send_scheme", appName)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            val map: HashMap<String, String> = HashMap()
            map["ijaakey"] = ViewUtil.checkString(ijaakey)
            map["appName"] = appName
            map["source"] = ViewUtil.checkString(source, "pay")
            FoundationLibConfig.getBaseInfoProvider().openThirdApp(activity, intent, map, object : FoundationLibConfig.DialogCallback {
                override fun onPositiveClick() {
                    // The same map is shared by both callbacks, so the brand id is added only once
                    // the user has chosen.
                    map["payWayBrandId"] = appName
                    PayLogUtil.logDevTrace("o_pay_action_send_scheme", map)
                    // The activity starts before positiveClick runs, so the caller's lambda sees
                    // the app already launched.
                    activity.startActivity(intent)
                    positiveClick.invoke()
                }
                override fun onNegativeClick() {
                    map["payWayBrandId"] = appName
                    PayLogUtil.logDevTrace("o_pay_cancel_send_scheme", map)
                    negativeClick.invoke()
                }
            })
        }
    }

    private fun delayCheckCRNPageClose(productName: String?, duration: Long?, payToken: String?, seqID: String?) {
        // Asks the "payCommon" Bus handler, through the current activity, to check later whether
        // the CRN page has closed.
        Bus.callData(FoundationContextHolder.getCurrentActivity(), "payCommon/delayCheckCRNPageClose", "CRN", productName, duration, ViewUtil.checkString(payToken), ViewUtil.checkString(seqID))
    }

    fun checkCRNPageClose(seqID: String?) {
        // The product name falls back to "rn_payment_middle_plat" when the order model has none;
        // the check is delayed by 500 ms.
        delayCheckCRNPageClose(ViewUtil.checkString(CtripPaySOTPClient.payOrderCommModel?.productName,"rn_payment_middle_plat"), 500L, ViewUtil.checkString(CtripPaySOTPClient.payOrderCommModel?.payToken), seqID)
    }

    /**
     * Holds the cache for getRNVersion; an empty value means not yet parsed.
     */
    private var rnVersion: String = ""
    private const val DEFAULT_RN_VERSION = 10200
    private const val DEFAULT_MIDDLE_RN_VERSION = 10200
    /**
     * Gives the lowest accepted version for each product name; names not in the map use
     * DEFAULT_RN_VERSION.
     */
    private val DEFAULT_VERSION_MAP: HashMap<String, Int> = hashMapOf(
        "rn_payment_middle_plat" to DEFAULT_RN_VERSION,
        "rn_pay_cashier" to DEFAULT_MIDDLE_RN_VERSION
    )
    
    /**
     * Traces the stack size and contents and reports true only when more than one entry is
     * stacked.
     */
    private fun checkHasPayment(): Boolean{
        val paymentStack = PayActivityStackV2.getPaymentStack()
        PayLogUtil.logDevTrace("o_pay_payment_stack", hashMapOf("rc" to paymentStack.size, "data" to paymentStack.toString()))
        return paymentStack.size > 1
    }

    /**
     * The text in the given text appearance.
     */
    @JvmStatic
    fun getSpannable(context: Context?, text: String?, styleId: Int): SpannableString {
        val spannable = SpannableString(text ?: "")
        // A null context or empty text returns the text with no styling; otherwise one span covers
        // every character.
        if (context != null && spannable.isNotEmpty()) {
            spannable.setSpan(TextAppearanceSpan(context, styleId), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * A fresh id for one password verification: ten random letters and the time.
     */
    @JvmStatic
    fun getPasswordRequestId(): String = getRandomNickname(10) + System.currentTimeMillis()

    /**
     * The order's main currency; an empty one is logged and taken as CNY.
     */
    @JvmStatic
    fun getCurrency(currency: String?, log: LogTraceViewModel?): String {
        // Blank counts as empty too. The log falls back to a new LogTraceViewModel when none is
        // given.
        if (currency.isNullOrBlank()) {
            PayLogUtil.logDevTrace("o_pay_main_currency_empty", PayLogUtil.getTraceExt(log ?: LogTraceViewModel()))
            return "CNY"
        }
        return currency
    }
}
