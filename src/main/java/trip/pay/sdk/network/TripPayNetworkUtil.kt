/*
 * Helpers that append common query fields to request URLs and turn payloads into objects with
 * Gson. Every URL built by TripPayOkHttpHelper passes through getTripPayMosaicParameter; payloads
 * arrive either as Base64URL-encoded JSON or as URL-encoded JSON.
 */
package trip.pay.sdk.network

import com.google.gson.Gson

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

import trip.pay.sdk.base.TripPayNetworkBaseModel
import trip.pay.sdk.util.TripPayBase64URL

/**
 * 在url后拼接公共参数
 */
fun getTripPayMosaicParameter(url: String?, commonField: MutableMap<String, String>): String {
    if (url != null && url.isNotBlank()) {
        var urlTmp = url
        var commonFieldString = getCommonFieldString(commonField)
        if (commonFieldString.isNotBlank()) {
            // The separator depends on the original URL: "h/pay?x=1" with {k: "a b"} becomes
            // "h/pay?x=1&k=a+b", because URLEncoder turns a space into "+".
            if (url.contains("?")) {
                urlTmp += "&"
            } else {
                urlTmp += "?"
            }
            urlTmp += commonFieldString
        }
        return urlTmp
    } else {
        return ""
    }
}

/**
 * 将公共参数拼接为query字符串
 */
private fun getCommonFieldString(commonField: MutableMap<String, String>): String {
    val buffer = StringBuilder()
    try {
        for (entry in commonField.entries) {
            // Only values are encoded; keys are appended as given, and the trailing "&" is removed
            // below.
            buffer.append(entry.key + "=" + URLEncoder.encode(entry.value, "utf-8") + "&")
        }
        if (buffer.isNotEmpty()) {
            buffer.deleteCharAt(buffer.length - 1)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return buffer.toString()
}

/**
 * JSON参数转换
 */
fun <T> tripPayResolvePayload(payload: String?, clazz: Class<T>): T {
    val byteArray = TripPayBase64URL.decode(payload)
    return Gson().fromJson(String(byteArray, Charset.forName("UTF-8")), clazz)
}

/**
 * 解析SDK外拼
 */
fun tripPayResolvePayload(param: String): TripPayNetworkBaseModel {
    val jwsStr = URLDecoder.decode(param, "UTF-8")
    return Gson().fromJson(jwsStr, TripPayNetworkBaseModel::class.java)
}

/**
 * Renamed on the JVM because this extension and the two-argument function would both compile to a
 * static method taking (String, Class).
 */
@JvmName("tripPayResolvePayloadOf")
fun <T> String.tripPayResolvePayload(clazz: Class<T>): T? = tripPayResolvePayload(this, clazz)
