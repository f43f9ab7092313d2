/*
 * Request body of the password-auth send-SMS call: ids, the phone number with its country code,
 * source, source token and nonce.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of pwdAuthSendSms.
 */
public class PwdAuthSendSmsRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String requestId;
    public String merchantId;
    public String phoneNo;
    public String phoneCountryCode;
    public String source;
    public String sourceToken;
    public String nonce;
}
