package ctrip.android.login.network.serverapi.model;

/**
 * Result part of a passport gateway answer: the return code (0 is success) and its message, plus
 * the token that some answers hand back.
 */
public class LoginResultStatus {
    public int returnCode;
    public String message;
    public String token;
}
