/*
 * Static entry point for login state. Most reads and writes go through Bus.callData to handlers
 * registered under "login/..." keys, and the queries replace a null reply with a fixed default, so
 * callers get a value. The rest is handled here: launching the login screen, encrypting the
 * account name, setting and clearing login cookies on the environment's domain, a one-shot list of
 * auto-login listeners, and static flags. The nested classes and interfaces carry callbacks and
 * results for other login code.
 */
package ctrip.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.common.manager.CtripCookieManager;
import ctrip.android.login.network.serverapi.GetCountryCode;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.provider.User;
import ctrip.android.login.util.WeChatUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录接口管理类
 */
@SuppressWarnings("javadoc")
public class CtripLoginManager {
    /**
     * Guarded by the class lock; sendAutoLoginChangeMessage empties it, so a listener must
     * register again to hear the next result.
     */
    private static ArrayList<AutoLoginChangeListener> autoLoginChangeListeners = new ArrayList<AutoLoginChangeListener>();
    private static int inputErrorCount = 0;
    private static boolean isThirdLoginSuccess = false;//合作伙伴登录状态

    public static final String BROADCAST_ACTION_LOGIN = "ctrip.android.view.broadcast.action.login";
    public static final String BROADCAST_ACTION_LOGOUT = "ctrip.android.view.broadcast.action.logout";

    public static final String GLOABLE_LOGIN_SUCCESS_NOTIFICATION = "GLOABLE_LOGIN_SUCCESS_NOTIFICATION";
    public static final String GLOABLE_LOGOUT_SUCCESS_NOTIFICATION = "GLOABLE_LOGOUT_SUCCESS_NOTIFICATION";

    public static final String SHAREF_KEY = "ctrip.business.usersettings";
    public static final String OPTION_USER_ID = "USER_ID";// 用戶ID
    public static final String OPTION_USER_ACCOUNT_NAME = "USER_ACCOUNT_NAME";// 用戶名称，用于纯展示
    public static final String OPTION_MOBILE_PHONE = "MOBILE_PHONE";// 用户手机号码，用于纯展示
    public static final String OPTION_AES_USER_ACCOUNT_NAME = "AES_USER_ACCOUNT_NAME";
    public static final String OPTION_AES_MOBILE_PHONE = "AES_MOBILE_PHONE";
    public static final String OPTION_LAST_BIND_AES_MOBILE_PHONE = "LAST_BIND_AES_MOBILE_PHONE";//最后一次绑定手机号码，加密存储
    public static final String OPTION_AUTH_TICKET = "auth_ticket";// 用户TOKEN
    public static final String OPTION_LAST_LOGIN_TYPE = "LAST_LOGIN_TYPE";// 上次登录的类型
    public static final String OPTION_IS_SAVE_USER_ID = "IS_SAVE_USER_ID"; // 是否保存用戶名
    public static final String OPTION_IS_SAVE_USER_PWD = "IS_SAVE_USER_PWD"; // 是否保存用戶密碼
    public static final String OPTION_IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    public static final String OPTION_IS_OVERSEAS = "IS_OVERSEAS";
    public static final String OPTION_USERMODEL_CACHE = "OPTION_USERMODEL_CACHE";//用戶模型信息缓存

    public static final String LOGIN_BUILDER = "LoginModelBuilder";
    public static final String TAG_AUTO_LOGIN_PROCESS_DIALOG = "auto_login_process";

    /** 0:用戶不登錄 */
    public static final int LOGINOUT = 0;
    /** 1:登錄用戶 */
    public static final int MEMBERLOGIN = 1;
    /** 2：非登錄用戶 */
    public static final int NONMEMBERLOGIN = 2;

    public static final int REGISTER_CALLBACK = 1;
    public static final int MEMEBER_CALLBACK = 2;
    public static final int NO_MEMBER_CALLBACK = 3;

    /**
     * Several of these keys end with a space that is part of the key, so readers must use the
     * constants rather than retyped text.
     */
    public static final String LOGIN_NAME = "username ";
    public static final String LOGIN_PASSWORD = "password ";
    public static final String LOGIN_CALLBACK_TAG = "login callback tag";
    public static final String LOGIN_REGSTER_RESULT = "register result ";
    public static final String LOGIN_MEMBER_RESULT = "member result ";
    public static final String LOGIN_NO_MEMBER_RESULT = "no member result ";
    public static final String LOGIN_FRAGMENT_TAG = "login fragment tag";
    public static final String LOST_PASSWORD = "lost password";
    public static final String NAME_OR_PASSWORD_ERROR = "name or password error";
    public static final String NO_MEMBER_ERROR = "no member error";
    public static final String NETWORK_NOTAVAILABLE = "net_notavailable";

    /**
     * Public and writable directly as well as through setAutoLoginFinish; isAutoLoginFinish reads
     * it.
     */
    public static boolean AUTO_LOGIN_FINISH = false;
    public static final int AUTOLOGIN_FINISH_SUCCESS = 0x4;
    public static final int AUTOLOGIN_FINISH_FAIL = 0x1004;


    public static final int LoginForMemberTag = 0x1; // 普通登录
    public static final int LoginForNotMemberTag = 0x2;
    public static final int LoginForUserInfoTag = 0x3; // 设置页里的单独登录
    public static final int RegisterTag = 0x4; // 注册
    public static final int LoginForTrdPartTag = 0x5;
    public static final int LoginForOAuthTag = 0x6;
    public static final int ContainerForCheckRealName = 0x7;
    /**
     * Default request code used by the two-argument goLogin.
     */
    public static final int LOGIN_TAG  = 0x4001;

    public static final String LOGINTICKTCHECKFINISH = "LOGINTICKT_CHECK_FINISH";
    public static final int LOGINTICKET_CHECK_FINISH = 0x100;

    public static final String FAT_COOKIE_DOMAIN = ".ctripcorp.com";
    public static final String PRO_COOKIE_DOMAIN = ".ctrip.com";


    public static void goLogin(CtripLoginModel loginModelBuilder,
                               Activity activity){
        CtripLoginManager.goLogin(loginModelBuilder, activity,LOGIN_TAG);
    }

    /**
     * Does nothing for a null model or activity, or when Bus returns no login Activity class.
     * Otherwise the caller's activity starts it for result, so the outcome arrives in that
     * activity's onActivityResult with requestCode.
     */
    public static void goLogin(CtripLoginModel loginModelBuilder,
                               Activity activity, int requestCode){
        if(loginModelBuilder == null || activity == null)
            return ;

        Class<?> cls = (Class<?>) Bus.callData(activity, "loginUI/getLoginActivity");
        if(cls != null){
            Intent intent = new Intent(FoundationContextHolder.getContext(), cls);
            Bundle bundle = new Bundle();
            // putSerializable needs the builder field to be Serializable; the caller's class name
            // is passed alongside it.
            bundle.putSerializable(LOGIN_BUILDER, loginModelBuilder.builder);
            bundle.putString("ClassName",activity.getComponentName().getClassName());
            intent.putExtras(bundle);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * 登录成功的回调
     * @param userID
     * @param userName
     */
    public static void loginSuccess(String userID,String userName){
        // encryptAccount returns "" rather than throwing, so this catch mainly covers the session
        // update; in either case the user ID below is still written.
        try {
            updateLoginSession(OPTION_AES_USER_ACCOUNT_NAME, encryptAccount(userName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLoginSession(OPTION_USER_ID, userID);
    }

    /**
     * 用户信息解密
     * @param content
     */
    public static String decryptAccount(final String content) {
        // Any exception from EncryptUtil yields "" rather than propagating.
        try {
            return EncryptUtil.decrypt(content);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * 用户信息进行加密
     * @param content
     * @return
     */
    public static String encryptAccount(final String content) {
        // Same contract as decryptAccount: "" on failure.
        try {
            return EncryptUtil.encrypt(content);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /** 判断返回登录状态是否是非登录用戶 */
    public static boolean isNonMemberLogin() {
        // Defaults when Bus returns null: false here and in isMemberLogin, true in isLoginOut, so
        // a query with no answer reads as logged out.
        Object o = Bus.callData(null,"login/isNonMemberLogin");
        // A non-null reply is cast to Boolean, so the handler must return one.
        return isBusRetObjectNotNull(o)? (Boolean)o:false;
    }

    /** 判断当前是否处于未登录状态 */
    public static boolean isLoginOut() {
        Object o = Bus.callData(null,"login/isLoginOut");
        return isBusRetObjectNotNull(o)? (Boolean)o:true;
    }

    /** 判断返回登录状态是否是登录用戶 */
    public static boolean isMemberLogin() {
        Object o = Bus.callData(null,"login/isMemberLogin");
        return isBusRetObjectNotNull(o)? (Boolean)o:false;
    }

    /** 获取当前登录用户信息 */
    public static LoginUserInfoViewModel getUserModel() {
        // A null reply yields a new empty LoginUserInfoViewModel, so callers never receive null.
        Object o = Bus.callData(null,"login/getUserModel");
        if (isBusRetObjectNotNull(o))
            return (LoginUserInfoViewModel)o;
        else{
            return new LoginUserInfoViewModel();
        }
    }


    /** 获取当前登录用户信息 */
    public static LoginUserInfoViewModel safeGetUserModel() {
        // Same null handling as getUserModel, but through the separate safeGetUserModel handler.
        Object o = Bus.callData(null,"login/safeGetUserModel");
        if (isBusRetObjectNotNull(o))
            return (LoginUserInfoViewModel)o;
        else{
            return new LoginUserInfoViewModel();
        }
    }

    /** 获取当前登录的ticket */
    public static String getLoginTicket() {
        // Read from User directly, without Bus.
        return User.getUserAuth();
    }

    /** 获取DUID */
    public static String getDUID() {
        return User.getDUID();
    }


    public static void updateLoginTicket(String ticket) {
        // Any reply from Bus is discarded.
        Bus.callData(null,"login/updateLoginTicket", ticket);
    }


    public static void updateLoginStatus(int status) {
        Bus.callData(null,"login/updateLoginStatus", status);
    }


    /**
     * 更新用户信息
     * @param user 用户信息实体
     */
    public static void updateUserModel(LoginUserInfoViewModel user) {
        Bus.callData(null,"login/updateUserModel",user);
    }

    /**
     * 判断微信唤醒与否
     * @return boolean    返回类型
     */
    public static boolean isWechatWakeUp(){
        // True when WeChatUtil holds a mark for the Login business type.
        return WeChatUtil.hasWeChatMark(WeChatUtil.WeChatBussinessType.Login);
    }

    public interface OnLoginSucess {
        void onLoginFinished();
    }

    public static boolean isLoginTicketValid() {
        Object score = Bus.callData(null,"login/isLoginTicketValid");
        // A null reply means false; a non-null one must be a Boolean.
        return score != null ? (Boolean)score:false;
    }

    public static void updateLoginSession(String key, String value) {
        Bus.callData(null,"login/updateLoginSession", key, value);
    }

    /**
     * key must not be null, because equalsIgnoreCase is called on it. User ID and auth ticket keys
     * are matched ignoring case and read from User directly (for example, "user_id" reaches
     * User.getUserID()); every other key goes through Bus, and a null reply becomes "".
     */
    public static String getLoginSessionForKey(String key) {
        // 优化 User.getUserID()
        if (key.equalsIgnoreCase(CtripLoginManager.OPTION_USER_ID)) {
            return User.getUserID();
        }else if(key.equalsIgnoreCase(OPTION_AUTH_TICKET)){
            return User.getUserAuth();
        }else{
            String value = null;
            Object retObj = Bus.callData(null,"login/getLoginSessionForKey", key);
            if (isBusRetObjectNotNull(retObj)) {
                value = (String) retObj;
            }else{
                value = "";
            }
            return value;
        }
    }

    /**
     * Synchronized on the class, the same lock as the copy step in sendAutoLoginChangeMessage;
     * adding the same listener twice means two callbacks.
     */
    public static synchronized void registerAutoLoginChangeListener(AutoLoginChangeListener autoLoginChangeListener) {
        autoLoginChangeListeners.add(autoLoginChangeListener);
    }

    /**
     * Iterates over a copy so that a listener may register or unregister during its callback.
     * The list is emptied together with the copy, so each registration is notified at most once.
     */
    public static void sendAutoLoginChangeMessage(boolean result) {
        ArrayList<AutoLoginChangeListener> tempAutoLoginChangeListeners = new ArrayList<AutoLoginChangeListener>();
        synchronized (CtripLoginManager.class) {
            tempAutoLoginChangeListeners.addAll(autoLoginChangeListeners);
            autoLoginChangeListeners.clear();
        }
        for (AutoLoginChangeListener listener : tempAutoLoginChangeListeners) {
            // Callbacks run on the sending thread outside the lock, so a listener that registers
            // here is only told about the next message.
            listener.autoLoginFinish(result);
        }
    }

    /**
     * Drops every listener without calling any of them.
     */
    public static synchronized void unregisterAutoLoginChangeListener() {
        autoLoginChangeListeners.clear();
    }

    /**
     * Removes the first entry equal to listener; has no effect if it is absent.
     */
    public static synchronized void unregisterAutoLoginChangeListener(AutoLoginChangeListener listener) {
        autoLoginChangeListeners.remove(listener);
    }


    /**
     * 重置用戶登錄设置
     */
    public static void resetUserCookie() {
    }

    /**
     * Sets four cookies on getCookieDomain(): client ID, ticket, non-member flag and DUID, then
     * syncs once. Values are joined into the string as given, so a null ticket is written as the
     * text "null". Exceptions are logged and swallowed.
     */
    public static void setLoginSuccessCookie(String ticket, boolean isNonUser, String duid){
        try {
            CtripCookieManager.instance().setCookie(getCookieDomain(),"_n_cid="+ClientID.getClientID()+";Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(),"cticket="+ticket+";Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(),"isNonUser="+isNonUser+";Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(),"DUID="+duid+";Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().syncCookie();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Error when setLoginSuccessCookie:"+e.getMessage());
        }

    }
    /**
     * Empties the ticket, non-member and DUID cookies; the client ID cookie set at login is left
     * in place.
     */
    public static void clearLoginCookie(){
        try {
            CtripCookieManager.instance().setCookie(getCookieDomain(),"cticket=;Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(),"isNonUser=;Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(),"DUID=;Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().syncCookie();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Error when clearLoginCookie:"+e.getMessage());
        }

    }

    /**
     * Only a production Env gets PRO_COOKIE_DOMAIN; any other environment uses FAT_COOKIE_DOMAIN.
     */
    public static String getCookieDomain(){
        if(Env.isProductEnv()){
            return PRO_COOKIE_DOMAIN;
        }
        return FAT_COOKIE_DOMAIN;
    }

    public static String getUserID() {
        return User.getUserID();
    }

    public static String getUserName() {
        return User.getUserName();
    }

    public static boolean isAutoLoginFinish() {
        return AUTO_LOGIN_FINISH;
    }

    /**
     * Plain null test shared by the Bus-backed queries.
     */
    private static boolean isBusRetObjectNotNull(Object retObj){
        return retObj != null;
    }

    public static boolean isThirdLoginSuccess() {
        return isThirdLoginSuccess;
    }

    /**
     * Kept only in memory; nothing here persists it.
     */
    public static void setThirdLoginSuccess(boolean isThirdLoginSuccess) {
        CtripLoginManager.isThirdLoginSuccess = isThirdLoginSuccess;
    }

    public static void setAutoLoginFinish(boolean autoLoginFinish) {
        AUTO_LOGIN_FINISH = autoLoginFinish;
    }



    /**
     * Result of a login attempt: success flag, login type and error text, each public and mutable.
     */
    public static class CtripLoginEvent{
        public int loginType;
        public boolean success;
        public String errMsg;
        public CtripLoginEvent(boolean success,int type,String errMsg){
            this.success = success;
            this.errMsg = errMsg;
            this.loginType = type;
        }
    }


    /**
     * Pairs an access string with a message for ThirdCallback.
     */
    public static class ThirdResponse {
        public String accessStr;
        public String message;
        public ThirdResponse(String accessStr,String msg){
            this.accessStr = accessStr;
            this.message = msg;
        }
    }
    public interface ThirdCallback {
        void onResponse(ThirdResponse response);
    }


    /**
     * The no-argument constructor leaves statusCode at 0 and message null.
     */
    public static class QunaerResponse {
        public int statusCode;
        public String message;
        public QunaerResponse(){

        }
        public QunaerResponse(int code,String msg){
            this.statusCode = code;
            this.message = msg;
        }
    }

    public interface QunaerBindCallback {
        void onResponse(QunaerResponse response);
    }

    public interface QunaerUnBindCallback {
        void onResponse(QunaerResponse response);
    }

    public interface QunaerBindStatus {
        int SUCCESS  = 200;
        int FAILED = 201;
        int CANCEL = 202;
    }

    public interface BindWechatCallBack {
        void onResponse(int statusCode, String message);
    }

    public interface CheckRealNameCallBack {
        void onCheckResult(int statusCode, String message);
    }

    public interface CheckCrossTicketCallBack {
        void onResponse(String userName);
    }

    public interface WechatUserInfoCallBack {
        void onResponse(JSONObject result);
    }

    public interface CountryCodeSelCallBack {
        void onItemClick(GetCountryCode.CountryCodeInfoModel cci);
    }
}
