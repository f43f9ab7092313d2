/*
 * Exposes the current user's id, name, device id, auth token and login state as static calls. Each
 * call goes through a lazily created singleton provider that pulls a user model or a login flag
 * from the bus under "login/..." keys. A second-check auth value is kept apart, in the app's
 * default SharedPreferences under "sauth". The model getters fall back to a new empty model, so
 * they never return null.
 */
package ctrip.android.login.provider;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.android.bus.Bus;
import ctrip.foundation.FoundationContextHolder;

public class User {
    private static UserInfoPrivder instance;

    /**
     * Synchronized so that concurrent first calls build just one provider; later calls return the
     * same instance.
     */
    public static synchronized UserInfoPrivder get() {
        if (instance == null) {
            instance = new UserInfoPrivder();
        }
        return instance;
    }

    /**
     * Stateless: every getter queries the bus again, so results follow the login module's latest
     * model rather than a snapshot.
     */
    private static class UserInfoPrivder implements ctrip.android.basebusiness.login.CTUserInfoProvider.ICTUserInfoProvider {

        @Override
        public String getUserID() {
            LoginUserInfoViewModel userInfoViewModel = User.getUserModel();
            if (userInfoViewModel != null) {
                return userInfoViewModel.userID;
            }
            return "";
        }

        @Override
        public String getUserName() {
            LoginUserInfoViewModel userInfoViewModel = User.getUserModel();
            if (userInfoViewModel != null) {
                return userInfoViewModel.userName;
            }
            return "";
        }

        @Override
        public String getDUID() {
            LoginUserInfoViewModel userInfoViewModel = User.getUserModel();
            if (userInfoViewModel != null) {
                return userInfoViewModel.dUID;
            }
            return "";
        }

        @Override
        public String getUserAuth() {
            LoginUserInfoViewModel userInfoViewModel = User.getUserModel();
            if (userInfoViewModel != null) {
                return userInfoViewModel.authentication;
            }
            return "";
        }

        @Override
        public boolean isMemberLogin() {
            // A non-null bus result must be a Boolean, which the cast unboxes; a null result
            // counts as not logged in as a member.
            Object result = Bus.callData(null, "login/isMemberLogin");
            if (result != null) {
                return (boolean) result;
            }
            return false;
        }

        @Override
        public boolean isNonMemberLogin() {
            Object result = Bus.callData(null, "login/isNonMemberLogin");
            if (result != null) {
                return (boolean) result;
            }
            return false;
        }

        @Override
        public String getUdl() {
            return "";
        }
    }

    public static LoginUserInfoViewModel getUserModel() {
        // Any non-null result is cast to LoginUserInfoViewModel, so the login module must answer
        // this key with that type.
        Object ready = Bus.callData(null, "login/safeGetUserModel");
        if (ready != null) {
            return (LoginUserInfoViewModel) ready;
        }
        return new LoginUserInfoViewModel();
    }

    public static LoginUserInfoViewModel getCachedUserModel() {
        // Same cast-or-empty rule as getUserModel, but against the "login/getCachedUserModel" key,
        // which getCachedUserID reads instead of going through the provider.
        Object result = Bus.callData(null, "login/getCachedUserModel");
        if (result != null) {
            return (LoginUserInfoViewModel) result;
        }
        return new LoginUserInfoViewModel();
    }

    //用户ID
    public static String getUserID() {
        // Delegates to the singleton, creating it on first use.
        return User.get().getUserID();
    }

    public static String getCachedUserID() {
        LoginUserInfoViewModel model = getCachedUserModel();
        if (model != null) {
            return model.userID;
        }
        return "";
    }

    //用户名
    public static String getUserName() {
        return User.get().getUserName();
    }

    //Device ID
    public static String getDUID() {
        return User.get().getDUID();
    }

    //登录认证
    public static String getUserAuth() {
        return User.get().getUserAuth();
    }

    //会员登录
    public static boolean isMemberLogin() {
        return User.get().isMemberLogin();
    }

    //非会员登录
    public static boolean isNonMemberLogin() {
        return User.get().isNonMemberLogin();
    }

    // 获取二次校验id
    public static String getSecondUserAuth() {
        // Reads the default SharedPreferences of the application held by FoundationContextHolder,
        // and returns "" when nothing was stored.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FoundationContextHolder.getApplication());
        return sp.getString("sauth", "");
    }

    public static void setSecondUserAuth(String secondUserAuth) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FoundationContextHolder.getApplication());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sauth", secondUserAuth);
        // commit() writes synchronously, blocking the calling thread until the value is stored.
        editor.commit();
    }


}
