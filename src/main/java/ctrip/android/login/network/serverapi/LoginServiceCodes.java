/*
 * Holds the service paths for login requests as string constants of the form number/method, a few
 * of them ending in ".json". Each constant's name ends with the same number that prefixes its
 * path, so constants with one number form a group. The request classes in SimQuickLogin return
 * some of these from getPath.
 */
package ctrip.android.login.network.serverapi;

public class LoginServiceCodes {
    public static final String SEND_LOGOUT_BY_TICKET_13191 = "13191/logoutByTicket";// 登出协议
    //新登录协议
    public static final String SEND_NEW_LOGIN_12559 = "12559/newLoginCtrip";
    public static final String SEND_EXCHANGE_AUTH_TOKEN_24863 = "24863/exchangeAuthToken";//权限升级
    public static final String SEND_MESSAGE_BY_PHONE_11448 = "11448/sendMessageByPhone";//EVencode发送短信接口
    /**
     * Same 11448 prefix as SEND_MESSAGE_BY_PHONE_11448; only the method segment differs.
     */
    public static final String SEND_MESSAGE_BY_PHONE_WITH_BIND_11448 = "11448/sendMessageByPhoneWithBind";//EVencode发送短信接口

    //会员账号命名空间
    public static final String SEND_AUTHENTICATE_14553 = "14553/authenticate.json";//云验证
    /**
     * Shares the 14553 prefix with SEND_AUTHENTICATE_14553 and SEND_SIM_CARD_AUTHENTICATE_14553,
     * with a different method segment.
     */
    public static final String SEND_AUTHENTICATE_BY_ACCESS_TOKEN_14553 = "14553/authenticateByAccessToken.json";//使用第三方的access_token进行云验证
    public static final String SEND_SECURITY_CHECK_16811 = "16811/securityCheck";
    public static final String SEND_SECURITY_V_CODE_16811 = "16811/securitySendVCode";//防盗
    public static final String SEND_IS_USER_REALNAME_18523 = "18523/isUserRealName.json";//判断是否IsUserRealName
    public static final String SEND_USER_REALNAME_18523 = "18523/userRealName.json";//用户实名制
    /**
     * Returned by SimQuickLogin.UserLoginRequest.getPath.
     */
    public static final String SEND_LOGIN_BY_TOKEN_12559 = "12559/loginByToken.json";//登陆
    public static final String SEND_CHECK_PHONE_CODE_11448 = "11448/checkPhoneCode";//验证
    /**
     * Returned by SimQuickLogin.GetUidByMobileTokenRequest.getPath.
     */
    public static final String SEND_GET_UID_BY_MOBILE_TOKEN_13191 = "13191/getUidByMobileToken.json";//获取第三方uid
    public static final String SEND_USER_VALIDATE_12559 = "12559/userValidate.json";//用户验证
    public static final String SEND_GET_UID_BY_THIRD_TOKEN_13191 = "13191/getUidByThirdToken.json";//使用第三方登录生成的Token换取UID
    /**
     * Returned by SimQuickLogin.UserRegisterByTokenRequest.getPath.
     */
    public static final String SEND_USER_REGISTER_BY_TOKEN_12343 = "12343/userRegisterByToken.json";//根据token注册
    /**
     * Returned by SimQuickLogin.SimCardAuthenticateRequest.getPath.
     */
    public static final String SEND_SIM_CARD_AUTHENTICATE_14553 = "14553/simCardAuthenticate.json";//云验证
    public static final String SEND_THIRD_PART_LOGIN_22160 = "22160/thirdPartLogin";//第三方登录
    public static final String SEND_THIRD_BIND_BY_MOBILE_TOKEN_12715 = "12715/thirdBindByMobileToken";//第三方登录（real）
    public static final String SEND_GET_TOKEN_INFO_BY_TOKEN_13191 = "13191/getTokenInfoByToken.json";
    public static final String SEND_BIND_MOBILE_PHONE_WITH_TOKEN_12715 = "12715/bindMobilePhoneWithToken";// 绑定手机号
    public static final String SEND_THIRD_BIND_BY_TICKET_12715 = "12715/thirdBindByTicket.json";// 携程三方绑定（real）
    public static final String SEND_MODIFY_USER_PASSWORD_12715 = "12715/modifyUserPassword";// 修改密码-重置密码
    /**
     * Same method segment as SEND_MODIFY_USER_PASSWORD_12715 but under the 12716 prefix, so the
     * two constants are different paths and callers pick one by name.
     */
    public static final String SEND_MODIFY_USER_PASSWORD_12716 = "12716/modifyUserPassword";// 修改密码-重置密码
    public static final String SEND_CHECK_PERMISSION_13191 = "13191/CheckPermission.json";// 查询用户是否有授权
    public static final String SEND_THIRD_PARTY_LOGIN_12559 = "12559/thirdPartyLogin.json";
    public static final String SEND_PRE_CHECK_BINDING_INFOS_13775 = "13775/preCheckBindingInfos";// 捆绑检测
    public static final String SEND_VALIDATE_CODE_13775 = "13775/sendValidateCode";// 发送手机验证码
    public static final String VALIDATE_CODE_13775 = "13775/validateCode";// 捆绑检测 验证验证码
    public static final String SEND_GET_USER_SUMMARY_INFO_13775 = "13775/getUserSummaryInfo";// 获取用户信息
    public static final String SEND_THIRD_PARTY_BIND_AND_LOGIN_12559 = "12559/thirdPartyBindAndLogin.json";
    /**
     * Shares the 12559 prefix with the other login paths such as SEND_NEW_LOGIN_12559 and
     * SEND_MOBILE_QUICK_LOGIN_12559.
     */
    public static final String SEND_LOGIN_BY_SECURITY_TOKEN_12559 = "12559/securityTokenLogin";
    public static final String SEND_RESET_PW_SMS_11448 = "11448/sendResetpwSms";
    public static final String SEND_MOBILE_QUICK_LOGIN_12559 = "12559/mobileQuickLogin";
    public static final String SEND_NONMEMBER_REGISTER_AND_LOGIN_15431 = "15431/nonMemberRegisterAndLoginCtrip";//非会员登录
    public static final String SEND_LOGIN_BY_UNION_LOGIN_12559 = "12559/unionLogin";//联合登录
}
