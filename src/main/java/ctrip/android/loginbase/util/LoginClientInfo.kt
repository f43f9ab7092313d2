/*
 * Gathers device and app details into a string map for login requests. setupClientInfoByJson
 * copies that map into a fastjson JSONObject. Reads that may throw (client id, coordinates,
 * Android id, privacy mode, locale) are each wrapped in a try block. A failure there drops only
 * that key and sends a dev trace through traceClientInfoException. Other reads are unguarded, so
 * their exceptions leave setupClientInfoByMap.
 */
package ctrip.android.loginbase.util

import android.os.Build

import com.alibaba.fastjson.JSONObject

import ctrip.android.location.CTLocationUtil
import ctrip.android.loginbase.init.AccountSDKInit
import ctrip.android.service.clientinfo.ClientID
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil

object LoginClientInfo {

    /**
     * 获取客户端信息
     * @return 客户端信息
     */
    fun setupClientInfoByJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            val params = setupClientInfoByMap()
            for (key in params.keys) {
                // If setupClientInfoByMap throws, nothing is copied and an empty JSONObject is
                // returned.
                jsonObject[key] = params[key]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    fun setupClientInfoByMap(): MutableMap<String, String> {
        val clientInfo: MutableMap<String, String> = HashMap()
        clientInfo["osVersion"] = Build.VERSION.RELEASE
        try {
            // If reading the client id throws, the clientId key is left out of the map.
            clientInfo["clientId"] = StringUtil.getUnNullString(ClientID.getClientID())
        } catch (e: Exception) {
            traceClientInfoException("clientId", e)
            e.printStackTrace()
        }

        clientInfo["osType"] = "Android"
        clientInfo["version"] = AppInfoConfig.getAppVersionName()

        try {
            // A null cached coordinate writes empty strings for both latitude and longitude. An
            // exception after latitude is written leaves only that key.
            val coordinate = CTLocationUtil.getCachedCoordinate()
            val latitude = if (coordinate != null) StringUtil.getUnNullString(
                coordinate.latitude.toString()) else ""
            clientInfo["latitude"] = latitude
            val longitude = if (coordinate != null) StringUtil.getUnNullString(
                coordinate.longitude.toString()) else ""
            clientInfo["longitude"] = longitude
        } catch (e: Exception) {
            traceClientInfoException("coordinate", e)
            e.printStackTrace()
        }

        // The imei key is added only when the value is non-empty, so callers see the key absent
        // rather than blank.
        val imei = DeviceUtil.getTelePhoneIMEI()
        if (!StringUtil.emptyOrNull(imei)) {
            clientInfo["imei"] = imei
        }

        // deviceName may combine brand and model, while deviceType is the raw model.
        clientInfo["deviceName"] = getDeviceName()
        clientInfo["deviceType"] = Build.MODEL

        try {
            clientInfo["androidId"] = DeviceUtil.getAndroidID()
        } catch (e: Exception) {
            traceClientInfoException("androidId", e)
            e.printStackTrace()
        }

        try {
            // Written as "1" when privacy restricted mode is on and "0" otherwise.
            clientInfo["privacyRestrictedMode"] =
                if (FoundationLibConfig.getBaseInfoProvider().privacyRestrictedMode) "1" else "0"
        } catch (e: Exception) {
            traceClientInfoException("privacyRestrictedMode", e)
            e.printStackTrace()
        }

        try {
            // If reading the locale throws, no locale key is written at all, not even the default.
            val locale = AccountSDKInit.accountInitProvider.getLocale()
            // 空白字符串使用默认值
            clientInfo["locale"] = if (locale.isBlank()) "zh-CN" else locale
        } catch (e: Exception) {
            traceClientInfoException("locale", e)
            e.printStackTrace()
        }
        return clientInfo
    }

    /**
     * 获取设备名称
     * @return 获取设备名称
     */
    private fun getDeviceName(): String {
        // The brand match is case-sensitive. Model "Redmi Note 9" with brand "Redmi" is returned
        // as is, but model "Pixel 7" with brand "google" becomes "google-Pixel 7".
        val model = Build.MODEL
        // 如果型号包含品牌，直接返回
        if (model != null && model.contains(Build.BRAND)) {
            return model
        }
        // 否则将品牌与型号连接返回
        return "${Build.BRAND}-${Build.MODEL}";
    }


    private fun traceClientInfoException(property: String, e: Exception) {
        val map: HashMap<String, String> = HashMap()
        // Prefers the cause's message, then the exception's own message, then "Unknown error". The
        // property name is the map's only key.
        map[property] = e.cause?.message ?: (e.message ?: "Unknown error")
        UBTLogUtil.logDevTrace("o_login_client_info_exception", map)
    }

}
