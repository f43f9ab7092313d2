package ctrip.android.login.enums;

/**
 * The scene a member task is asked for after a login; getCode is the code the service takes.
 */
public enum SceneType {
    NORMAL_LOGIN("normal_login");

    private final String code;

    SceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
