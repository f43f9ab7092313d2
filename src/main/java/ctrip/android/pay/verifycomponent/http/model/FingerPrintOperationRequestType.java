/*
 * Request body of the fingerprint operation call; its int fields default to 0 and its strings to
 * null until the caller sets them.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of fingerPrintOperation (open fingerprint pay).
 */
public class FingerPrintOperationRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public int operateType;
    public String token;
    public String sourceToken;
    public String source;
    public int fingerPrintType;
    public String secretData;
    public String nonce;
    public String pwdVerifyToken;
    public String pwdVersion;
    public String pwdSource;
}
