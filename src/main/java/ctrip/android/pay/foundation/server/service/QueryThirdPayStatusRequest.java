/*
 * Carries the parameters of a third-party pay status query as public fields, which toString prints
 * in declaration order. Strings start as "" and the numeric fields at 0.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * QueryThirdPayStatusRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QueryThirdPayStatusRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public Integer businessEType = 0;
    public String collectionId = "";
    public String extend = "";
    /**
     * A Long here; the order id in SendVerificationCodeRequest is a String, so copying between the
     * two needs a conversion.
     */
    public Long orderID = 0L;
    public Integer platform = 0;
    public Integer serviceVersion = 0;
    /**
     * The only primitive field in this class, so it can never be null and reads 0 until set,
     * whereas the boxed Integer and Long fields could be assigned null.
     */
    public int status = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("businessEType", businessEType)
                .add("collectionId", collectionId)
                .add("extend", extend)
                .add("orderID", orderID)
                .add("platform", platform)
                .add("serviceVersion", serviceVersion)
                .add("status", status)
                .toString();
    }
}
