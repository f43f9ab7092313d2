package ctrip.android.login.manager;

import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache.LoginStatusEnum;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

/**
 * Holds the login state that the Bus host "login" serves: the status and the user model in the
 * in-memory LoginSessionCache, and session values that are also kept in the login shared
 * preferences, so that the ticket and the cached user model outlive the process.
 */
public class LoginManager {
    private static final String USER_MODEL = "USER_MODEL";

    private static LoginSessionCache session() {
        return LoginSessionCache.getInstance(FoundationContextHolder.getContext());
    }

    private static LoginSharePrefs prefs() {
        return LoginSharePrefs.getInstance(FoundationContextHolder.getContext());
    }

    public static boolean isLoginOut() {
        return session().getLoginStatus() == LoginStatusEnum.LogOUT;
    }

    public static boolean isMemberLogin() {
        return session().getLoginStatus() == LoginStatusEnum.MemberLogin;
    }

    public static boolean isNonMemberLogin() {
        return session().getLoginStatus() == LoginStatusEnum.NonMemberLogin;
    }

    /** 0 logged out (which drops the user model), 1 member, 2 non-member (CtripLoginManager.LOGINOUT / MEMBERLOGIN / NONMEMBERLOGIN). */
    public static void updateLoginStatus(int status) {
        LoginStatusEnum value = status == 1 ? LoginStatusEnum.MemberLogin
                : status == 2 ? LoginStatusEnum.NonMemberLogin : LoginStatusEnum.LogOUT;
        session().setLoginStatus(value);
        if (value == LoginStatusEnum.LogOUT) {
            session().remove(USER_MODEL); // nobody logged in: no user, name or ticket is left to read
            updateLoginTicket("");
        }
    }

    public static LoginUserInfoViewModel getUserModel() {
        return (LoginUserInfoViewModel) session().get(USER_MODEL);
    }

    /** A copy of the user model, or an empty model when nobody is logged in. */
    public static LoginUserInfoViewModel safeGetUserModel() {
        LoginUserInfoViewModel model = getUserModel();
        return model != null ? model.clone() : new LoginUserInfoViewModel();
    }

    /** The user model kept in the preferences by the last login, as restoreLoginStatus reads it. */
    public static LoginUserInfoViewModel getCachedUserModel() {
        return LoginUtil.DecodeUserModel(prefs().getSessionValueForUserModel(), false);
    }

    public static void updateUserModel(LoginUserInfoViewModel userModel) {
        session().put(USER_MODEL, userModel);
    }

    public static String getLoginTicket() {
        return getLoginSessionForKey("auth_ticket");
    }

    public static void updateLoginTicket(String ticket) {
        updateLoginSession("auth_ticket", ticket);
    }

    public static void updateLoginSession(String key, String value) {
        session().put(key, value);
        prefs().setSession(key, value);
    }

    public static String getLoginSessionForKey(String key) {
        Object value = session().get(key);
        if (value instanceof String && !StringUtil.emptyOrNull((String) value)) {
            return (String) value;
        }
        return prefs().getSessionValueForKey(key);
    }

    /** Drops the in-memory session (status and user model); the stored values stay. */
    public static void clearLoginSession() {
        session().clear();
    }
}
