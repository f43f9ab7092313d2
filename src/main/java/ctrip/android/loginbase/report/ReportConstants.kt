/*
 * Event and metric names for reporting login cookie handling. They cover a forced logout after the
 * second cookie check, the fallback when writing the access code to a cookie over HTTPS fails, H5
 * cookie sync results, and cookie writes in general.
 */
package ctrip.android.loginbase.report

object ReportConstants {

    /**
     * Cookie二次校验，强制登出，埋点
     */
    const val O_LOGIN_COOKIE_DOUBLE_AUTH_RESET = "o_login_cookie_double_auth_reset"

    /**
     * Cookie二次校验，强制登出指标上报，指标
     */
    const val M_LOGIN_COOKIE_DOUBLE_AUTH_RESET = "m_login_cookie_double_auth_reset"

    /**
     * 盒子Https登录场景，将access code更新至cookie失败兜底埋点
     */
    const val O_DEV_LOGIN_SET_COOKIE_HTTPS = "o_dev_login_set_cookie_https"

    /**
     * H5 同步login cookie信息
     */
    const val D_SYNC_LOGIN_COOKIE_RESULT = "d_sync_login_cookie_result"

    /**
     * 登录里各场景写入cookie操作扫尾
     */
    const val O_HTTP_COOKIE_SET = "o_httpCookie_set"

}
