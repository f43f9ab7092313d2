/*
 * Holds the reply to a sign-contract call: a collection id, a result code and message, and
 * third-party signature and status values, all with non-null defaults.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PaymentSignContractResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentSignContractResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String collectionId = "";
    public Integer result = 0;
    public String resultMessage = "";
    public String thirdPaySigurature = "";
    /**
     * Boxed Integer defaulting to 0; unboxing after it has been set to null throws
     * NullPointerException.
     */
    public Integer thirdPayStatus = 0;

    @Override
    public String toString() {
        // Lists the five fields in declaration order.
        return MoreObjects.toStringHelper(this)
                .add("collectionId", collectionId)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .add("thirdPaySigurature", thirdPaySigurature)
                .add("thirdPayStatus", thirdPayStatus)
                .toString();
    }
}
