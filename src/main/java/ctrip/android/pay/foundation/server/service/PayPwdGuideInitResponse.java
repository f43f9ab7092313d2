/*
 * Result for a payment password guide. It holds title, subtitle, protocol title and link, two safe
 * phone strings, a token, and allowSkip and openTouchPay flags held as text. All nine start empty
 * and toString lists them in order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PayPwdGuideInitResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayPwdGuideInitResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * allowSkip and openTouchPay are Strings, not Booleans, so callers compare their text, and an
     * unset flag reads as an empty string.
     */
    public String allowSkip = "";
    public String defaultSafePhone = "";
    public String guideSafePhone = "";
    public String openTouchPay = "";
    public String protocolTitle = "";
    public String protocolUrl = "";
    public String subTitle = "";
    public String title = "";
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("allowSkip", allowSkip)
                .add("defaultSafePhone", defaultSafePhone)
                .add("guideSafePhone", guideSafePhone)
                .add("openTouchPay", openTouchPay)
                .add("protocolTitle", protocolTitle)
                .add("protocolUrl", protocolUrl)
                .add("subTitle", subTitle)
                .add("title", title)
                .add("token", token)
                .toString();
    }
}
