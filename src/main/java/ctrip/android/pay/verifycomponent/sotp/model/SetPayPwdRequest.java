package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of sendSetPwdServer: the RSA-encrypted new password and the safe phone.
 */
public class SetPayPwdRequest extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String token;
    public String newPwd;
    public String externalPwd;
    public String verCode;
    public String safePhone;
    public String countryCode;
    public String scene;
    public String pwdVersion;
    public String pwdSource;
}
