/*
 * Error codes and text for login service calls. Negative codes cover client-side outcomes:
 * timeout, no network, cancel, exception, abandoned slider check, and aborted ticket renewal.
 * Positive codes mark an expired ticket and the empty or invalid ticket results of the login
 * check. ERROR_MSG_COMMON is a generic user-facing "network error, try again later" text.
 */
package ctrip.android.loginbase.util

/**
 * Number suffixes in the names give the magnitude only; for example, _1000 holds -1000.
 */
object ServiceErrorConsts {

    /**
     * 网络超时 -1000
     */
    const val ERROR_CODE_NETWORK_TIMEOUT_1000 = -1000

    /**
     * 无网络 -1001
     */
    const val ERROR_CODE_NO_NETWORK_1001 = -1001


    /**
     * 取消 -1002
     */
    const val ERROR_CODE_COMMON_CANCEL_1002 = -1002


    /**
     * 异常 -1003
     */
    const val ERROR_CODE_EXCEPTION_1003 = -1003

    /**
     * 通用错误提示
     */
    const val ERROR_MSG_COMMON = "网络错误，请稍后重试"

    /**
     * 滑块验证放弃 -1205
     */
    const val ERROR_CODE_SLIDE_CANCEL = -1205

    /**
     * Ticket过期错误码 90005
     */
    const val ERROR_EXPIRED_TICKET = 90005

    /**
     * Ticket续期取消 -1209
     */
    const val ERROR_CODE_RENEW_TICKET_ABORT = -1209


    /**
     * 检测登录，错误码定义： ticket为空 10001
     */
    const val ERROR_CODE_CHECK_LOGIN_TICKET_EMPTY = 10001

    /**
     * 检测登录，错误码定义： ticket非法 10002
     */
    const val ERROR_CODE_CHECK_LOGIN_TICKET_INVALID = 10002

}
