/*
 * Response of the password authentication call: the token, degrade options, a prompt and the
 * fingerprint key fields.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of pwdAuth; result is 0 when head.code is 100000.
 */
public class PwdAuthResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it can be null; unbox only after a null check.
     */
    public Integer result;
    public String resultMessage;
    public String token;
    public boolean supportDegradeVerify;
    public String degradeVerifyData;
    public String popPromptMsg;
    public Boolean degradeToPwd;
    public String extendData;
    public String keyGuid;
    public String publicKey;
}
