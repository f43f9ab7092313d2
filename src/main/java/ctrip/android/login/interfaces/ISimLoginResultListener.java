package ctrip.android.login.interfaces;

/**
 * The end of a carrier one-click login step: the result code and message, the (masked) phone or
 * access code, the token, and the operator details.
 */
public interface ISimLoginResultListener {
    void onComplete(String ret, String retMsg, String securityPhone, String authToken, String msgId, String tracer, String timestamp);
}
