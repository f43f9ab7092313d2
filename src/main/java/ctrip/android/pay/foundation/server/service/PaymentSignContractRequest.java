/*
 * Holds the parameters of a sign-contract request: order, brand, business type, command code,
 * scheme and sub-type values. Every field has a non-null default of an empty string or zero.
 * toString lists each field in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PaymentSignContractRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentSignContractRequest extends CtripBusinessBean {
    /**
     * Pins the serialization version at 1.
     */
    private static final long serialVersionUID = 1L;

    public String bizParam = "";
    public String brandId = "";
    /**
     * Integer here, while PaymentNoticeRequest holds businessEType as a Long, so moving the value
     * across needs a conversion.
     */
    public Integer businessEType = 0;
    public String cmdCode = "";
    public String extend = "";
    public Integer flag = 0;
    /**
     * Long, so it holds the same range as the order ids in PaymentNoticeRequest.
     */
    public Long orderID = 0L;
    public Integer platform = 0;
    public String requestId = "";
    public String scheme = "";
    public Integer serviceVersion = 0;
    public String subOrderType = "";
    public Integer subType = 0;

    @Override
    public String toString() {
        // Prints the thirteen fields in declaration order, each under its own name.
        return MoreObjects.toStringHelper(this)
                .add("bizParam", bizParam)
                .add("brandId", brandId)
                .add("businessEType", businessEType)
                .add("cmdCode", cmdCode)
                .add("extend", extend)
                .add("flag", flag)
                .add("orderID", orderID)
                .add("platform", platform)
                .add("requestId", requestId)
                .add("scheme", scheme)
                .add("serviceVersion", serviceVersion)
                .add("subOrderType", subOrderType)
                .add("subType", subType)
                .toString();
    }
}
