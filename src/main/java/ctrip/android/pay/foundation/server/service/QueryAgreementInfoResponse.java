package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * QueryAgreementInfoResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QueryAgreementInfoResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer resultCode = 0;
    /** The agreement (rules) text. */
    public String resultMessage = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("resultCode", resultCode)
                .toString();
    }
}
