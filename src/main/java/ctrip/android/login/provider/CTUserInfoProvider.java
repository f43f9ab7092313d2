/*
 * Static facade that forwards user-info queries to one pluggable ICTUserInfoProvider registered
 * through setIctUserInfoProvider. Until one is registered, or after null is set, the string
 * getters return "" and the login checks return false, so callers need no null checks of their
 * own.
 */
package ctrip.android.login.provider;

public class CTUserInfoProvider {
    private static ICTUserInfoProvider ictUserInfoProvider;

    public static String getUserID() {
        return ictUserInfoProvider == null ? "" : ictUserInfoProvider.getUserID();
    }

    public static String getUserName() {
        return ictUserInfoProvider == null ? "" : ictUserInfoProvider.getUserName();
    }

    public static String getUserAuth() {
        return ictUserInfoProvider == null ? "" : ictUserInfoProvider.getUserAuth();
    }

    public static boolean isMemberLogin() {
        return ictUserInfoProvider != null ? ictUserInfoProvider.isMemberLogin() : false;
    }

    public static boolean isNonMemberLogin() {
        return ictUserInfoProvider != null ? ictUserInfoProvider.isNonMemberLogin() : false;
    }

    /**
     * Replaces any earlier provider, so the last call wins; passing null brings back the empty
     * defaults.
     */
    public static void setIctUserInfoProvider(ICTUserInfoProvider ictUserInfoProvider) {
        CTUserInfoProvider.ictUserInfoProvider = ictUserInfoProvider;
    }

    public interface ICTUserInfoProvider {
        String getUserID();

        String getUserName();

        String getUserAuth();

        boolean isMemberLogin();

        boolean isNonMemberLogin();

    }
}
