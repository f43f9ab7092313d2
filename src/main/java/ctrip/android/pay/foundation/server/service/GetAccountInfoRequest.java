/*
 * Request for account information. It carries the business type, an operation bit map, order id,
 * platform, request id and service version. All six start at zero or empty and toString lists
 * them.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * GetAccountInfoRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetAccountInfoRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer businessEType = 0;
    /**
     * One int of option bits; the class gives the bits no meaning, and the default 0 has none set.
     */
    public Integer opBitMap = 0;
    public Long orderID = 0L;
    public Integer platform = 0;
    public String requestID = "";
    public Integer serviceVersion = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("businessEType", businessEType)
                .add("opBitMap", opBitMap)
                .add("orderID", orderID)
                .add("platform", platform)
                .add("requestID", requestID)
                .add("serviceVersion", serviceVersion)
                .toString();
    }
}
