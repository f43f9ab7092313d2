/*
 * Lists the outcomes of setting a password, each pairing a numeric code with a message, and turns
 * one outcome into a JSON string. getPasswordResult first logs the code and message, then clears
 * the counter kept by RepeatEnterPwdAlarm, then builds the JSON with four keys.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import org.json.JSONObject

/**
 * 设置密码结果回调
 */
enum class PaySetPasswordResultStatus constructor(val status: Int, val rmsg: String) {

    /**
     * 设置成功
     */
    PASSWORD_SET_SUCCESS(1, "设置成功"),

    /**
     * 设置失败
     */
    PASSWORD_SET_FAILED(2, "支付密码设置失败"),

    /**
     * 取消设置
     */
    PASSWORD_SET_CANCEL(3, "取消"),

    /**
     * 调起设置密码所需的参数缺失
     */
    PASSWORD_SET_RESOLVE_PARAMS_ERROR(4, "缺少必要参数"),

    /**
     * 支付密码已存在
     */
    PASSWORD_EXIST(5, "支付密码已存在");

    /**
     * 获取密码结果拼接字符串
     */
    fun getPasswordResult(passwordToken: String?, extend:String?=""): String {

        // Logged before the JSON is built, so each call leaves a trace whatever the status.
        payFullLinkLog(
            "o_pay_setpassword_result_status", "设置密码回调BU",
            hashMapOf("rc" to status, "rmsg" to rmsg)
        )

        // Cleared for every status, not only for success.
        RepeatEnterPwdAlarm.clearSetEnterTimes()
        var jsonObject = JSONObject()
        jsonObject.put("resultCode", status)
        jsonObject.put("resultMessage", rmsg)
        // A null token becomes an empty string, so the key is always present; for example,
        // PASSWORD_SET_CANCEL with a null token gives resultCode 3 and passwordToken "".
        jsonObject.put("passwordToken", passwordToken ?: "")
        // extend defaults to an empty string when omitted and passes through ViewUtil.checkString
        // before it is stored.
        jsonObject.put("extend", with(ViewUtil) { extend.checkString() })

        return jsonObject.toString()
    }
}
