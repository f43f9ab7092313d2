package ctrip.android.login.enums;

/**
 * How a user logged in; its name is stored as the last login type.
 */
public enum LoginType {
    LoginTypeMobile("mobile"),
    LoginTypeAccount("account");

    private final String name;

    LoginType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
