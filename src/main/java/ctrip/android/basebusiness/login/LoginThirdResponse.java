package ctrip.android.basebusiness.login;

/** Result of a third-party (e.g. WeChat) authorisation handed back to the app. */
public class LoginThirdResponse {
    public int errorCode;
    public String code = "";
    public String state = "";
}
