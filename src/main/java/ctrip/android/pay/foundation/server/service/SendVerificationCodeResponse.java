package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * SendVerificationCodeResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SendVerificationCodeResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String referenceID = "";
    public Integer result = 0;
    public String resultMessage = "";
    public Integer vCodeStatus = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("referenceID", referenceID)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .add("vCodeStatus", vCodeStatus)
                .toString();
    }
}
