package ctrip.android.login.enums;

/**
 * The constants carry no explicit codes, so ordinal() follows declaration order, and inserting one
 * in the middle shifts every later constant.
 */
public enum LoginWidgetTypeEnum {

    //NormalType 后归集（包括通用登录、临时用户登录、密码过期、通用登录临时用户登录TONE条款、sim卡登录）
    NormalType,
    //NotMember 非会员登录
    NotMember,
    //ThirdPartType 第三方authCode 登录
    ThirdPartType,
    //OverseasLogin 海外Token 登录
    OverseasLogin,
    //MobileLogin 手机 验证码登录
    MobileLogin,
    //OAuthLogin Oauth登录
    OAuthLogin,
    //SimLogin mail联合账号回调登录
    SimLogin,
    //OtherLogin 其他登录方式
    OtherLogin,
    //UnionLogin 联合登录
    UnionLogin;

}
