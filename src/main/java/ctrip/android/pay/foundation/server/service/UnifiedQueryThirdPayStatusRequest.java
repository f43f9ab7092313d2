/*
 * A flat request bean whose public fields callers fill before it is sent; every field starts as an
 * empty string or zero, never null. toString reports all seven fields through MoreObjects, so a
 * fresh instance prints UnifiedQueryThirdPayStatusRequest{brandId=, collectionId=, extend=,
 * orderId=0, payToken=, requestId=, status=0}.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * UnifiedQueryThirdPayStatusRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnifiedQueryThirdPayStatusRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String collectionId = "";
    public String extend = "";
    public Long orderId = 0L;
    public String payToken = "";
    public String requestId = "";
    public int status = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("collectionId", collectionId)
                .add("extend", extend)
                .add("orderId", orderId)
                .add("payToken", payToken)
                .add("requestId", requestId)
                .add("status", status)
                .toString();
    }
}
