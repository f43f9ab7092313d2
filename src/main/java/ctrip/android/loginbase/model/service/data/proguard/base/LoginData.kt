/*
 * Holds the result of a login call, mapped from JSON onto a subclass of LoginResultData, which
 * supplies returnCode and message. It carries credentials, user profiles, cookies and follow-up
 * actions. parseFromJson turns a JSON string into an instance; if parsing throws, it logs a metric
 * and returns null. isSuccess then judges the parsed object by its inherited returnCode.
 */
package ctrip.android.loginbase.model.service.data.proguard.base

import ctrip.android.loginbase.model.service.data.proguard.Cookie
import ctrip.android.loginbase.model.service.data.proguard.LoginNextAction
import ctrip.android.loginbase.model.service.data.proguard.MemberTaskInfo
import ctrip.android.loginbase.model.service.data.proguard.UserCoreInfos
import ctrip.android.loginbase.model.service.data.proguard.UserInfo
import ctrip.foundation.ProguardKeep
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

/**
 * 登录结果数据
 */
@ProguardKeep
class LoginData : LoginResultData() {
    /**
     * 设备唯一标识
     */
    @JvmField
    var duid: String? = null

    /**
     * 过期时间
     */
    @JvmField
    var expireTime: String? = null

    /**
     * 注销信息，提示框
     */
    @JvmField
    var mobileCancellationInfo: String? = null

    /**
     * 票据
     */
    @JvmField
    var ticket: String? = null

    /**
     * token
     */
    @JvmField
    var token: String? = null

    /**
     * udl
     */
    @JvmField
    var udl: String? = null

    /**
     * 用户id
     */
    @JvmField
    var uid: String? = null

    /**
     * 用户信息
     */
    @JvmField
    var userInfo: UserInfo = UserInfo()

    /**
     * 额外扩展字段
     */
    @JvmField
    var context: Map<String, String> = mutableMapOf()

    /**
     * AMP链接客户端进行客户端任务推送
     */
    @JvmField
    var memberTaskInfo: MemberTaskInfo = MemberTaskInfo()

    /**
     * 动作列表，务必根据action来执行
     */
    @JvmField
    var nextActions: List<LoginNextAction> = mutableListOf()

    /**
     * 三方用户信息
     */
    @JvmField
    var thirdUserInfo: UserCoreInfos = UserCoreInfos()

    /**
     * 手机号用户信息
     */
    @JvmField
    var mobileUserInfo: UserCoreInfos = UserCoreInfos()

    /**
     * Defaults to an empty string rather than null, so readers get "" when the field was never
     * set.
     */
    @JvmField
    var accessCode:String = ""

    /**
     * Defaults to an empty read-only list; a new list must be assigned, since this one cannot be
     * appended to.
     */
    @JvmField
    var cookies = listOf<Cookie>()

    @JvmField
    var appExtraInfo = mapOf<String, String>()

    /**
     * Success means returnCode is exactly 0, and any other value, negative or positive, is a
     * failure. A freshly built instance reports success, because returnCode starts at 0.
     */
    fun isSuccess(): Boolean {
        return returnCode == 0
    }

    companion object {
        fun parseFromJson(json: String): LoginData? {
            return try {
                JsonUtils.parse(json, LoginData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                // The metric value is 0. The payload carries the raw JSON and the exception
                // message, with an empty string when the message is null.
                UBTLogUtil.logMetric(
                    "m_login_json_parse_exception", 0,
                    mapOf("jsonStr" to json, "exception" to (e.message ?: ""))
                )
                null
            }
        }
    }
}
