/*
 * Service paths for account and login calls, written as "service number/method name". Several
 * methods share a number, for example 24862 for both logout and validateTicket. All login flows,
 * including password, verify code, third-party, merge, one-click and union login, live under
 * 22160. The login check uses its own number, 13191.
 */
package ctrip.android.loginbase.util

/**
 * The numeric suffix in each constant name repeats the service number in its value, so a changed
 * path needs a matching rename.
 */
object ServiceCodesConsts {

    /**
     * 24861修改密码
     */
    const val SEND_MODIFY_PASSWORD_24861 = "24861/modifyPassword"

    /**
     * 24862 账号注销
     */
    const val SEND_LOGOUT_24862 = "24862/logout"

    /**
     * 24862 Ticket续期
     */
    const val SEND_VALIDATE_TICKET_24862 = "24862/validateTicket"

    /**
     * 24863 发送短信验证码
     */
    const val SEND_VERIFY_CODE_BY_MOBILE_24863 = "24863/sendVerifyCodeByMobilePhone"


    /**
     * 快速检测是否登录
     */
    const val SEND_CHECK_IS_LOGIN = "13191/isLogin"


    /**
     * 账号密码登录
     */
    const val SEND_PASSWORD_LOGIN_22160 = "22160/pwdLogin"

    /**
     * 手机号验证码登录
     */
    const val SEND_VERIFY_CODE_LOGIN_22160 = "22160/verifyCodeLogin"

    /**
     * 微信三方登录
     */
    const val SEND_WECHAT_THIRD_PARTY_LOGIN_22160 = "22160/wechatThirdPartLogin"

    /**
     * 百度三方登录
     */
    const val SEND_BAIDU_THIRD_PARTY_LOGIN_22160 = "22160/baiduThirdPartLogin"

    /**
     * 支付宝登录
     */
    const val SEND_ALIPAY_THIRD_PARTY_LOGIN_22160 = "22160/alipayThirdPartLogin"

    /**
     * 微博三方登录
     */
    const val SEND_WEIBO_THIRD_PARTY_LOGIN_22160 = "22160/weiboThirdPartLogin"

    /**
     * QQ三方登录
     */
    const val SEND_QQ_THIRD_PARTY_LOGIN_22160 = "22160/qqThirdPartLogin"

    /**
     * 合并账户登录
     */
    const val SEND_MERGE_ACCOUNTS_LOGIN_22160 = "22160/mergeAccountsLogin"

    /**
     * 手机one click登录
     */
    const val SEND_MOBILE_ONE_CLICK_LOGIN_22160 = "22160/mobileOneClickLogin"

    /**
     * 手机联合登录
     */
    const val SEND_MOBILE_UNION_LOGIN_22160 = "22160/unionlogin"

}
