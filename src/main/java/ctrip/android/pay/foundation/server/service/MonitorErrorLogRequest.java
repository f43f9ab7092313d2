/*
 * Request carrying one error report. It holds business and error type codes, the error message,
 * extra info, merchant, order, page and request ids, client id, platform and user agent. All
 * eleven fields start empty or zero and toString lists them in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * MonitorErrorLogRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class MonitorErrorLogRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer busType = 0;
    public String clientId = "";
    public String errMsg = "";
    public Integer errType = 0;
    public String extendInfo = "";
    public String merchantId = "";
    /**
     * orderId here is a String, unlike the Long order ids in the other requests, so a numeric id
     * must be turned into text before it is assigned.
     */
    public String orderId = "";
    public String pageid = "";
    public Integer platform = 0;
    public String requestId = "";
    public String userAgent = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("busType", busType)
                .add("clientId", clientId)
                .add("errMsg", errMsg)
                .add("errType", errType)
                .add("extendInfo", extendInfo)
                .add("merchantId", merchantId)
                .add("orderId", orderId)
                .add("pageid", pageid)
                .add("platform", platform)
                .add("requestId", requestId)
                .add("userAgent", userAgent)
                .toString();
    }
}
