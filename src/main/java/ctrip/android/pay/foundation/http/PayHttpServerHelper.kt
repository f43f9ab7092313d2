/*
 * Holds process-wide payment HTTP state in one singleton: device flags, a lazily built DeviceInfo,
 * gray-release tags, a request order counter and trace ids. initCommonParams starts a payment page
 * and pushes a newly built trace id onto pageTraceIdStack. pageTraceId reads the top of that
 * stack, and clearTraceId pops it and resets the per-payment fields. If each initCommonParams is
 * paired with one clearTraceId, a nested payment sees its own id and then falls back to the outer
 * one.
 */
package ctrip.android.pay.foundation.http

import ctrip.android.pay.foundation.http.model.DeviceInfo
import ctrip.android.pay.foundation.init.PayActivityStackV2
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.ViewUtil.customTry
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.sp.SharedPreferenceUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.NetworkStateUtil

import java.util.Date
import java.util.Stack

object PayHttpServerHelper {

    // 设备是否支持指纹支付
    var isDeviceSupportFinger = false

    /** The same flag, for callers that write it without the "is". */
    var deviceSupportFinger: Boolean
        get() = isDeviceSupportFinger
        @JvmName("deviceSupportFingerValue") set(value) {
            isDeviceSupportFinger = value
        }

    @JvmStatic
    var isPrePayComponent = false

    @JvmStatic
    var order = 0

    /**
     * The JVM accessors are renamed to keyGUIDValue because the explicit getKeyGUID() and
     * setKeyGUID() below would otherwise clash with the property's generated getter and setter
     * signatures.
     */
    @get:JvmName("keyGUIDValue")
    @set:JvmName("keyGUIDValue")
    var keyGUID: String? = ""

    @JvmStatic
    fun getKeyGUID(): String? = keyGUID

    @JvmStatic
    fun setKeyGUID(keyGUID: String?) {
        this.keyGUID = keyGUID
    }

    /**
     * Reads the stored OAID, which defaults to an empty string, and logs it through a dev trace
     * before returning it.
     */
    fun getOAID(): String {
        val oaid = SharedPreferenceUtil.getString("msa_oaid", "")
        PayLogUtil.payLogDevTrace("o_pay_getDevice_oaid", oaid)
        return oaid!!
    }

    /**
     * 是否是折叠屏设备
     */
    private fun isFoldDevice(): Boolean {
        val isFold = DeviceUtil.isFoldDevice()
        val payLogHashMap = HashMap<String, Any?>().apply {
            put("isFoldDevice", isFold)
        }
        PayLogUtil.logDevTrace("o_pay_isFoldDevice", payLogHashMap)
        return isFold
    }

    /**
     * Built on first access and then cached, so keyGUID, the fold flag and the OAID are captured
     * at that moment; a later setKeyGUID does not change keyGuid here.
     */
    val deviceInfo: DeviceInfo by lazy {
        DeviceInfo().apply {
            userAgent = DeviceUtil.getUserAgent()
            accept = ""
            clientId = AppInfoConfig.getClientId()
            sourceId = AppInfoConfig.getSourceId()
            rmsToken = ""
            userIp = NetworkStateUtil.getIPAddress(true)
            // screenSize carries only the window height, as a decimal string.
            screenSize = DeviceUtil.getWindowHeight().toString()
            keyGuid = keyGUID ?: ""
            // 是否是折叠屏标识
            foldableScreen = if (isFoldDevice()) "1" else "0"
            deviceId = getOAID()
            deviceType = "OAID"
        }
    }

    @JvmStatic
    var paymentPkgId = ""

    @JvmStatic
    var paymentTraceId: String = ""

    /**
     * traceId栈
     */
    val pageTraceIdStack: Stack<String> by lazy { Stack<String>() }

    /**
     * 获取当前page的traceId
     */
    @JvmStatic
    @get:JvmName("pageTraceIdValue")
    val pageTraceId: String
        get() = getTraceId()

    /**
     * Same value as the pageTraceId getter, which is renamed to pageTraceIdValue so this function
     * can keep the getPageTraceId name.
     */
    @JvmStatic
    fun getPageTraceId(): String = pageTraceId

    /**
     * 灰度标识
     */
    @JvmStatic
    @set:JvmName("frontGrayTagValue")
    var frontGrayTag = ""

    /**
     * The property's own setter is renamed to frontGrayTagValue so this explicit setter's
     * signature does not clash with it; setFrontGrayVersion follows the same pattern.
     */
    @JvmStatic
    fun setFrontGrayTag(tag: String) {
        frontGrayTag = tag
    }

    /**
     * 灰度版本标识
     */
    @JvmStatic
    @set:JvmName("frontGrayVersionValue")
    var frontGrayVersion = ""

    @JvmStatic
    fun setFrontGrayVersion(version: String) {
        frontGrayVersion = version
    }

    /**
     * order restarts at 0, and the new trace id stays on top of both stacks until clearTraceId;
     * isForward defaults to false but also accepts null, which is logged as it is.
     */
    fun initCommonParams(payToken: String?, isForward: Boolean? = false, payType: String?) {
        PayLogUtil.logPage("pay_main", null, null)
        order = 0
        paymentPkgId = ViewUtil.checkString(PayCommonUtil.getPaymentPkgId())
        PayCommonUtil.clearRNVersion()
        // 生成pageTraceId
        val traceId = buildTraceId()
        pageTraceIdStack.push(traceId)
        PayActivityStackV2.push(traceId)
        PayCommonUtil.saveCRNLog(payToken)
        payFullLinkLog("o_pay_start_call_payment", "BU开始调用支付", hashMapOf(
                "payToken" to payToken, "isForward" to isForward, "payType" to payType), 6);
    }

    /**
     * With an empty stack only the field resets happen; otherwise popping exposes the outer page's
     * id, if any, to pageTraceId.
     */
    fun clearTraceId() {
        if (!pageTraceIdStack.empty()) {
            pageTraceIdStack.pop()
        }
        paymentTraceId = ""
        frontGrayVersion = ""
        frontGrayTag = ""
        order = 0
    }

    /**
     * A new trace id, for a payment that starts (its paymentTraceId).
     */
    fun getTraceid(): String = buildTraceId()

    /**
     * Returns an empty string instead of letting peek() throw EmptyStackException when nothing has
     * been pushed.
     */
    private fun getTraceId(): String {
        if (pageTraceIdStack.isEmpty()) {
            return ""
        }
        return pageTraceIdStack.peek()
    }

    /**
     * Builds a UUID-style trace id, seeded with the current time in milliseconds.
     *
     * @return trace id string
     */
    private fun buildTraceId(): String {
        // Holds epoch milliseconds. It is divided by 16 for every template
        // character, dashes included.
        var timeSeed = Date().time
        val stringBuilder = StringBuilder()
        val templateChars = "xxxxxxxx-xxxx-2xxx-yxxx-xxxxxxxxxxxx".toCharArray()
        for (curr: Char in templateChars) {
            // Adding Math.random()*16 and taking % 16 gives a double in [0,16), truncated to
            // 0..15; e.g. timeSeed 35 and random 0.5 give (35+8)%16 = 11, hex "b". Once division
            // has brought timeSeed to 0, the digits come from Math.random() alone.
            val rand = ((timeSeed + Math.random() * 16) % 16).toLong()
            timeSeed = Math.floorDiv(timeSeed, 16L)
            if (curr == 'x' || curr == 'y') {
                customTry {
                    val hexDigit = if (curr == 'x') {
                        java.lang.Long.toHexString(rand)
                    } else {
                        // 'y' keeps the low three bits and sets bit 3, so it is 8..f: rand 11
                        // gives (11 and 7) or 8 = 11, "b"; rand 2 gives 10, "a".
                        java.lang.Long.toHexString(rand and 7L or 8L)
                    }
                    stringBuilder.append(hexDigit)
                }
            } else {
                // Dashes and the fixed '2' are copied as they are, so the id keeps the template's
                // 36-character shape.
                stringBuilder.append(curr)
            }
        }
        return stringBuilder.toString()
    }

}
