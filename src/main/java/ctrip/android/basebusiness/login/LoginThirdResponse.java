package ctrip.android.basebusiness.login;

/**
 * Result of a third-party (e.g. WeChat) authorisation handed back to the app: the auth code or
 * access token it granted, or else the message why not ("已取消" when the user cancelled).
 */
public class LoginThirdResponse {
    public String accessStr = "";
    public String message = "";
}
