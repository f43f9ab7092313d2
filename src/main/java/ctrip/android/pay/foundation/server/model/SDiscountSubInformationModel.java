/*
 * Holds one discount entry, with its amount as a primitive long, its key, limit, status, title,
 * type, extend text and method ID, and offers a typed clone alongside toString.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * SDiscountSubInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SDiscountSubInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * discountAmount is a long, not a PriceType or a string as amounts are in other models here,
     * and starts at 0.
     */
    public long discountAmount = 0;
    public String discountKey = "";
    public String discountLimitAmount = "";
    public Integer discountStatus = 0;
    public String discountTitle = "";
    public Integer discountType = 0;
    public String extend = "";
    public Integer methodId = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("discountAmount", discountAmount)
                .add("discountKey", discountKey)
                .add("discountLimitAmount", discountLimitAmount)
                .add("discountStatus", discountStatus)
                .add("discountTitle", discountTitle)
                .add("discountType", discountType)
                .add("extend", extend)
                .add("methodId", methodId)
                .toString();
    }

    /**
     * clone returns the subclass type so callers need no cast; if the superclass clone throws
     * CloneNotSupportedException, the stack trace is printed and null comes back, so callers must
     * check the result for null.
     */
    @Override
    public SDiscountSubInformationModel clone() {
        try {
            return (SDiscountSubInformationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
