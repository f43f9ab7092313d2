/*
 * Response of the set-password guide init: the token, texts, phone and country-code options,
 * protocol link, A/B test info and background color.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseAdapterResponse;

/**
 * Answer of sendGuidPwdInitServer: texts and options of the set-password page ("Y" flags).
 */
public class PayPwdGuideInitResponse extends PayHttpBaseAdapterResponse {
    private static final long serialVersionUID = 1L;
    public String token;
    public String allowSkip;
    public String guideSafePhone;
    public String defaultSafePhone;
    public String protocolTitle;
    public String protocolUrl;
    public String title;
    public String subTitle;
    public String keyboardTitle;
    public String confirmTitle;
    public String confirmSubTitle;
    public String countryCode;
    /**
     * The only Boolean field here; it is boxed, so it can be null and should be unboxed only after
     * a null check.
     */
    public Boolean showCountryCode;
    public String abTestInfo;
    public String backgroundColor;
    public String uidToken;
}
