/*
 * Turns a liveness request, given as JSON text or as a JSONObject, into a LivenessModel. The text
 * overload parses and delegates to the object overload. If the text is malformed, it logs the raw
 * input and returns a default LivenessModel. The object overload reads every key with a fallback,
 * so absent keys never throw. It rebuilds ext to always carry the client id and converts the
 * compression sizes from strings to ints.
 */
package ctrip.android.pay.facekit

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.service.clientinfo.ClientID
import org.json.JSONException
import org.json.JSONObject

fun parseLivenessJson(livenessJson: String): LivenessModel {
    return try {
        val jsobj = JSONObject(livenessJson)
        parseLivenessJson(jsobj)
    } catch (e: JSONException) {
        e.printStackTrace()
        PayLogUtil.payLogDevTrace("o_pay_face_parse_failed", "parse failed:$livenessJson")
        LivenessModel()
    }
}

fun parseLivenessJson(livenessJson: JSONObject): LivenessModel {
    //token
    val token: String = livenessJson.optString("token", "")
    //source
    val source: String = livenessJson.optString("source", "")
    //productNo
    val productNo: String = livenessJson.optString("productNo", "")
    //step
    val step: String = livenessJson.optString("step", "")
    //tppCode
    val tppCode: String = livenessJson.optString("tppCode", "")
    //skipVerify
    val skipVerify: String = livenessJson.optString("skipVerify", "")
    //ext
    var ext: String = livenessJson.optString("ext", "")
    //faceToken
    val faceToken: String = livenessJson.optString("faceToken", "")
    //faceData
    val faceData: String = livenessJson.optString("faceData", "")
    //hideTips
    val hideTips: Boolean = livenessJson.optBoolean("hideTips", false)
    //payToken
    val payToken: String = livenessJson.optString("payToken", "")

    // A blank ext becomes an empty object and platform stays "". Platform is only ever read from
    // inside ext, never from the top level.
    val extJson: JSONObject
    var platform: String = ""
    if (!ext.isNullOrBlank()) {
        extJson = JSONObject(ext)
        //platform
        platform = extJson.optString("platform", "")
    } else {
        extJson = JSONObject()
    }
    // Runs in both branches and overwrites any clientId already in ext, so the model's ext is
    // never blank. For example, an empty ext becomes {"clientId":...}.
    extJson.put("clientId", ClientID.getClientID())


    // These JSON keys differ from the field names: "orderID", "requestID", and below,
    // "languageType" feeds languageIdentifier.
    val orderId: Long = livenessJson.optLong("orderID", 0)
    val requestId: String = livenessJson.optString("requestID", "")
    val businessType: Int = livenessJson.optInt("businessType", 0)
    val realSource: String = livenessJson.optString("realSource", "")
    // Defaults to true when absent, unlike hideTips, which defaults to false.
    val showLoading: Boolean = livenessJson.optBoolean("showLoading", true)

    val nonce: String = livenessJson.optString("nonce", "")

    var compressWidth = 0
    var compressHeight = 0
    // optString stringifies numbers, so 720 arrives as "720". A value of 720.0 arrives as "720.0",
    // which toInt rejects, leaving 0.
    val compressWidthStr: String = livenessJson.optString("compressWidth", "0")
    val compressHeightStr: String = livenessJson.optString("compressHeight", "0")
    val sdkActionType: String = livenessJson.optString("sdkActionType", "")
    val orgChannel: String = livenessJson.optString("orgChannel", "")
    val needAgreement: String = livenessJson.optString("needAgreement", "")
    val liveCheckType: String = livenessJson.optString("liveCheckType", "")
    val languageIdentifier: String = livenessJson.optString("languageType", "")
    val pageTraceId: String = livenessJson.optString("pageTraceId", "")


    // Blank or non-numeric text is ignored and keeps the width at 0; the height below works the
    // same way.
    try {
        compressWidth = compressWidthStr.toInt()
    } catch (e: Exception) {
    }
    try {
        compressHeight = compressHeightStr.toInt()
    } catch (e: Exception) {
    }
    PayLogUtil.logDevTrace("o_pay_picture_origin_size", hashMapOf("width" to compressWidth, "height" to compressHeight))
    ext = extJson.toString()
    // Arguments are positional, so their order must match the LivenessModel constructor; here
    // tppCode comes before step.
    return LivenessModel(token, source, productNo, tppCode, step, skipVerify, ext, orderId, requestId, businessType, platform, faceToken, faceData, realSource, hideTips, payToken, showLoading,
            nonce, compressWidth, compressHeight, sdkActionType, orgChannel, needAgreement, liveCheckType, languageIdentifier, pageTraceId)
}
