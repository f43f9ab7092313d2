/*
 * Request body of the password authentication call; it carries password, phone and SMS, face token
 * and fingerprint fields side by side.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of the pwdAuth HTTP call (PayVerifyHttp.verifyIdentity); mirrors the SOTP PwdAuthRequest.
 */
public class PwdAuthRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String requestId;
    public String source;
    public String sourceToken;
    public String merchantId;
    public String sdata;
    /**
     * Starts as an empty TouchPayInfo, so it is not null unless reassigned; the fields inside it
     * start null or 0.
     */
    public TouchPayInfo touchPayInfo = new TouchPayInfo();
    public boolean fingerPrintOn;
    public int fingerPrintType;
    public int authType;
    public String phoneNo;
    public String phoneCountryCode;
    public String smsCode;
    public String faceRegToken;
    public boolean degradeVerify;
    public String nonce;
    public String externalPwd;
    public String pwdVersion;
    public String pwdSource;
    public String needConvertUid;
}
