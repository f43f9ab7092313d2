package ctrip.android.basebusiness.login;

/** Receives the result of a third-party authorisation. */
public interface LoginThirdCallback {
    void onResponse(LoginThirdResponse response);
}
