/*
 * Lists why a user session ended. Each reason carries a fixed integer code from 0 to 4, which
 * getValue returns.
 */
package ctrip.android.loginbase.enums

/**
 * 用户确实登出网站的原因
 */
enum class LogoutReason(private val value: Int) {
    /**
     * 用户主动退出
     */
    Userself(0),

    /**
     * 挤兑,被人登录了踢出
     */
    Offline(1),

    /**
     * 注销账号
     */
    CancelAccount(2),
    /**
     * 平台判断风险控制
     */
    RiskControl(3),
    /**
     * 跨域身份认证过期
     */
    CrossAuthExpired(4);
    fun getValue(): Int {
        return value
    }
}
