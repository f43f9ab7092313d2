package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CustomerTicketVerifyRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CustomerTicketVerifyRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String paymentPassword = "";
    public Integer platform = 0;
    public Integer serviceVersion = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paymentPassword", paymentPassword == null || paymentPassword.isEmpty() ? paymentPassword : "******")
                .add("platform", platform)
                .add("serviceVersion", serviceVersion)
                .toString();
    }
}
