package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CustomerTicketVerifyResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CustomerTicketVerifyResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public boolean result = false;
    public Integer resultCode = 0;
    public String resultMessage = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("result", result)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .toString();
    }
}
