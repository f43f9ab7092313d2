/*
 * Stores login values under one key-value storage group and converts login data and cookie sets to
 * and from a storable string. Encoding runs JSON, then EncodeUtil.Encode, then Base64 without line
 * breaks. Decoding runs the same steps in reverse, so only strings written by the matching encode
 * method decode. Failures are caught, reported as a metric tagged with the function name, and
 * returned as null or an empty result instead of being thrown.
 */
package ctrip.android.loginbase.model.cache

import android.util.Base64

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.env.Env
import ctrip.android.loginbase.model.service.data.proguard.PersistenceCookie
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.storage.CTKVStorage
import ctrip.foundation.util.EncodeUtil
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil

object LoginStorage {

    /**
     * Group name shared by every read and write here, so all keys live under this one namespace.
     */
    private const val KEY_STORAGE_LOGIN = "ctrip.business.usersettings"

    /**
     * 从SDK缓存读取数据
     */
    fun getDataFromStorage(key: String): String {
        return CTKVStorage.getInstance().getString(KEY_STORAGE_LOGIN, key, "")
    }

    fun saveDataToStorage(key: String, value: Any) {
        // An empty key is ignored, and values of any type other than the five listed are dropped
        // without storing; for example, a Double never reaches storage.
        if (key.isNotEmpty()) {
            when (value) {
                is Boolean -> {
                    CTKVStorage.getInstance().setBoolean(KEY_STORAGE_LOGIN, key, value)
                }

                is String -> {
                    CTKVStorage.getInstance().setString(KEY_STORAGE_LOGIN, key, value)
                }

                is Float -> {
                    CTKVStorage.getInstance().setFloat(KEY_STORAGE_LOGIN, key, value)
                }

                is Int -> {
                    CTKVStorage.getInstance().setInt(KEY_STORAGE_LOGIN, key, value)
                }

                is Long -> {
                    CTKVStorage.getInstance().setLong(KEY_STORAGE_LOGIN, key, value)
                }
            }
        }
    }

    fun encodeUserModel(loginData: LoginData?): String? {
        if (loginData == null) {
            return null
        }
        var result: String? = null
        try {
            val json = JsonUtils.toJson(loginData)
            val content: ByteArray = json.toByteArray()
            val loadData = EncodeUtil.Encode(content)
            // NO_WRAP keeps the output on one line, and decoding must use the same flag.
            result = Base64.encodeToString(loadData, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            UBTLogUtil.logMetric("m_login_json_parse_exception", 0, mapOf("func" to "encodeUserModel", "exception" to (e.message ?: "")))
        }
        // Null means either no input or a failed encode; LoginUser.saveToStorage then stores an
        // empty string in its place.
        return result

    }

    fun decodeUserModel(encodedUserModel: String?): LoginData? {
        if (StringUtil.emptyOrNull(encodedUserModel)) {
            return null
        }
        var loginData: LoginData? = null
        try {

            val decode: ByteArray = Base64.decode(encodedUserModel, Base64.NO_WRAP)
            val decodeData: ByteArray = EncodeUtil.Decode(decode)
            // A corrupt or foreign string falls into the catch below and yields null, which
            // LoginUser reads as not logged in.
            loginData = JsonUtils.parse(String(decodeData), LoginData::class.java)

        } catch (e: Throwable) {
            // Stack traces print only in test environments, while the metric is sent in every
            // case.
            if (Env.isTestEnv()) {
                e.printStackTrace()
            }
            UBTLogUtil.logMetric("m_login_json_parse_exception", 0, mapOf("func" to "decodeUserModel", "exception" to (e.message ?: "")))
        }
        return loginData

    }


    fun encodePersistenceCookies(cookies: Set<PersistenceCookie>?): String = try {
        // A null or empty set becomes an empty string without running the encoder.
        if (cookies.isNullOrEmpty()) ""
        else {
            val json = JsonUtils.toJson(cookies)
            Base64.encodeToString(EncodeUtil.Encode(json.encodeToByteArray()), Base64.NO_WRAP)
        }
    } catch (e: Throwable) {
        if (Env.isTestEnv()) {
            e.printStackTrace()
        }
        UBTLogUtil.logMetric("m_login_json_parse_exception", 0, mapOf("func" to "encodePersistenceCookies", "exception" to (e.message ?: "")))
        ""
    }


    fun decodePersistenceCookies(encodedCookies: String?): List<PersistenceCookie> = try {
        // Blank input returns an empty list without decoding.
        if (encodedCookies.isNullOrBlank()) {
            emptyList()
        } else {
            val decode = Base64.decode(encodedCookies, Base64.NO_WRAP)
            val decodeData = EncodeUtil.Decode(decode)
            JSON.parseArray(decodeData.decodeToString(), PersistenceCookie::class.java)
        }
    } catch (e: Throwable) {
        if (Env.isTestEnv()) {
            e.printStackTrace()
        }
        UBTLogUtil.logMetric("m_login_json_parse_exception", 0, mapOf("func" to "decodePersistenceCookies", "exception" to (e.message ?: "")))
        emptyList()
    }
}
