package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of sendGuidPwdInitServer: opens the set-password guide for a page and token.
 */
public class PayPwdGuideInitRequest extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String pageSource;
    public String token;
    public String extend;
}
