/*
 * Builds and sends payment trace events. payFullLinkLog sends to UBTLogUtil.logDevTrace and
 * payFullLinkLogTrace sends to logTrace. Both skip blank names and share getTraceMap. getTraceMap
 * copies the caller's extras and then writes its fixed fields over them, so caller keys such as
 * "desc" or "type" are replaced. Each event bumps the shared counter PayHttpServerHelper.order and
 * records its new value. Trace identifiers held by PayHttpServerHelper are attached only when
 * non-empty.
 */
package ctrip.android.pay.foundation.util

import android.text.TextUtils
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.UBTLogUtil
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/**
 * 支付日志统计上报
 */
fun payFullLinkLog(traceName: String, desc: String, extend: HashMap<String, *>? = null, type: Int = 2) {
    if (traceName.isBlank()) return
    UBTLogUtil.logDevTrace(
        traceName,
        getTraceMap(traceName, desc, extend, type)
    )
}

fun payFullLinkLogTrace(traceName: String, desc: String, extend: HashMap<String, *>? = null, type: Int = 2) {
    if (traceName.isBlank()) return
    UBTLogUtil.logTrace(
        traceName,
        getTraceMap(traceName, desc, extend, type)
    )
}

//获取链路关系key
private fun getChainName(traceName: String): String {
    // Maps a few trace names to chain step labels, for example "o_pay_102_request_end" to
    // "native-receive102"; any other name is used unchanged.
    return when (traceName) {
        ("o_pay_start_call_payment") -> {
            "native-init"//初始化接口
        }
        ("o_pay_call_middlePay") -> {
            "native-startPay"//拉起收银台&拉起界面
        }
        ("o_pay_102_request_end") -> {
            "native-receive102"//收到了 102 接口返回
        }
        ("o_pay_102_request_start") -> {
            "native-send102"//开始发起 102 接口请求
        }
        "o_pay_native_open_crn" -> {
            "native-jumpRn"
        }
        else -> {
            traceName
        }
    }
}

//根据appId获取应用名
private fun getAppName(): String {
    // Known app ids map to display names; an unknown id is returned as the name itself.
    return when (AppInfoConfig.getAppId()) {
        "1002" -> "铁友火车票"
        "1003" -> "智行火车票"
        "5097" -> "订票助手"
        "5101" -> "智行机票"
        "5102" -> "客运12308"
        "5107" -> "携程通"
        "5112" -> "携程商旅"
        "5125" -> "去哪儿"
        "5193" -> "携程金融"
        "5204" -> "携程借款"
        "5208" -> "智行极速版"
        "99999999" -> "携程"
        else -> AppInfoConfig.getAppId()
    }
}

private fun getTraceMap(
    traceName: String,
    desc: String,
    extend: HashMap<String, *>? = null,
    type: Int = 2
): HashMap<String, Any?> {
    // The copy leaves the caller's map untouched; the puts below override any caller entries with
    // the same keys.
    var traceMap = if (extend == null) HashMap<String, Any?>() else HashMap<String, Any?>(extend)
    traceMap["desc"] = desc
    traceMap["devOriKey"] = traceName
    traceMap["plat"] = "native"
    traceMap["company"] = "ctrip"
    traceMap["chainName"] = getChainName(traceName)
    traceMap["locale"] = FoundationLibConfig.getBaseInfoProvider()?.getLocale()
    traceMap["appName"] = getAppName()
    traceMap["osName"] = "Android"
    traceMap["logTimeStamp"] = System.currentTimeMillis()
    traceMap["logTime"] = getDateStringHHMM()
    traceMap["type"] = type
    // Every event raises the counter by one before storing it, so events record successive order
    // values.
    PayHttpServerHelper.order = PayHttpServerHelper.order + 1
    traceMap["order"] = PayHttpServerHelper.order
    traceMap["business"] = "支付Native"
    // Uses "payToken" from the extras, or "tradeNo" when payToken is missing, blank or not a
    // String; the key is set only when one of them is non-blank.
    var payToken = extend?.get("payToken") as? String;
    if(payToken.isNullOrBlank()){
        payToken = extend?.get("tradeNo") as? String;
    }
    if(!payToken.isNullOrBlank()){
        traceMap["payToken"] = payToken
    }

    var pageTraceId = PayHttpServerHelper.getPageTraceId()
    if (!TextUtils.isEmpty(pageTraceId)) {
        traceMap["pageTraceId"] = pageTraceId
    }
    var paymentTraceId = PayHttpServerHelper.paymentTraceId
    if (!TextUtils.isEmpty(paymentTraceId)) {
        traceMap["paymentTraceId"] = paymentTraceId
    }
    //缓存paymentPkgId
    var paymentPkgId = PayHttpServerHelper.paymentPkgId
    if (!TextUtils.isEmpty(paymentPkgId)) {
        traceMap["paymentPkgId"] = paymentPkgId
    }
    //前端灰度
    val frontGrayTag = PayHttpServerHelper.frontGrayTag
    if (!TextUtils.isEmpty(frontGrayTag)) {
        traceMap["frontGrayTag"] = frontGrayTag
    }
    val frontGrayVersion = PayHttpServerHelper.frontGrayVersion
    if (!TextUtils.isEmpty(frontGrayVersion)) {
        traceMap["frontGrayVersion"] = frontGrayVersion
    }
    // Added on every event, unlike the optional trace ids above.
    traceMap["isAccessibleMode"] = PayCommonUtil.isAccessibleMode()

    return traceMap
}

//获取当前时间yyyy-MM-dd HH:mm:ss.SSS
private fun getCurrentTime(): String {
    // Formats the current local time in the system default zone.
    return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))!!
}

/**
 * 获取当前时间 yyyy-MM-dd HH:mm:ss.SSS
 */
private fun getDateStringHHMM(): String {
    // Any formatting failure is swallowed and leaves the empty string.
    var dateString = ""
    try {
        val now = System.currentTimeMillis()
        // 设置日期格式
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        formatter.timeZone = TimeZone.getDefault()
        dateString = formatter.format(now)
    } catch (e: Exception) {
    }
    return dateString
}
