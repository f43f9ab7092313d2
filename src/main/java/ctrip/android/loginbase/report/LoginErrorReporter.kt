/*
 * Reports login errors as a dev trace event named d_account_login_error, with class name, method
 * name and message. The UNKNOWN_CLASS and UNKNOWN_ERROR constants are fallback strings for when
 * those details are not known.
 */
package ctrip.android.loginbase.report

import ctrip.foundation.util.UBTLogUtil

object LoginErrorReporter {

    /**
     * 缺省class名称
     */
    const val UNKNOWN_CLASS = "UnknownClass"

    /**
     * 缺省错误信息
     */
    const val UNKNOWN_ERROR = "UnknownError"


    /**
     *  上报错误信息
     *  @param className 异常所属类名
     *  @param methodName 异常方法名
     *  @param errorMessage 异常信息(exception的message)
     *
     */
    fun reportError(className: String, methodName: String, errorMessage: String) {
        // Each call builds a fresh map with these three fixed keys.
        val map = HashMap<String, String>()
        map["className"] = className
        map["methodName"] = methodName
        map["errorMessage"] = errorMessage
        UBTLogUtil.logDevTrace("d_account_login_error", map)
    }

}
