package ctrip.android.login.network.serverapi.model;

/**
 * A passport gateway answer that the login calls hand on to their caller as it is.
 */
public class LoginNonmemberResponse {
    public LoginResultStatus resultStatus;
}
