/*
 * Holds one static ICTUserInfoProvider, set through setIctUserInfoProvider, and forwards user-id,
 * name, auth and login-state queries to it; until one is set, the string getters return an empty
 * string and the login checks return false.
 */
package ctrip.android.basebusiness.login;

/**
 * @包名：ctrip.android.basebusiness.login
 * @类名: CTUserInfoProvider
 * @功能描述: 获取登录信息的统一接口，注意如果业务需要使用
 * 此模块中的用户信息，需要先设置{@link #setIctUserInfoProvider(ICTUserInfoProvider)}。
 */
public class CTUserInfoProvider {
    private static ICTUserInfoProvider ictUserInfoProvider;

    public static String getUserID(){
        return ictUserInfoProvider == null? "" : ictUserInfoProvider.getUserID();
    }

    public static String getUserName() {
        return ictUserInfoProvider == null? "" : ictUserInfoProvider.getUserName();
    }

    public static String getUserAuth() {
        return ictUserInfoProvider == null? "" : ictUserInfoProvider.getUserAuth();
    }

    public static boolean isMemberLogin() {
        return ictUserInfoProvider != null && ictUserInfoProvider.isMemberLogin();

    }

    public static boolean isNonMemberLogin() {
        return ictUserInfoProvider != null && ictUserInfoProvider.isNonMemberLogin();
    }


    public static void setIctUserInfoProvider(ICTUserInfoProvider ictUserInfoProvider) {
        // Replaces any earlier provider; passing null returns the static getters to their empty
        // and false defaults.
        CTUserInfoProvider.ictUserInfoProvider = ictUserInfoProvider;
    }


    /**
     * Supplied by the host; getUdl and getDUID have no static forwarder in the holder class.
     */
    public interface ICTUserInfoProvider {

        String getUserID();

        String getUserName();

        String getUserAuth();

        boolean isMemberLogin();

        boolean isNonMemberLogin();

        String getUdl();

        String getDUID();
    }

}
