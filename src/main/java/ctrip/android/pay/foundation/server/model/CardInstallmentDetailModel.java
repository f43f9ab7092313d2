/*
 * Holds one installment option: the amount and fee per period, the number of periods, the minimum
 * amount, a status, the totals and a type string.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * CardInstallmentDetailModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardInstallmentDetailModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * Each PriceType field gets its own new instance, so none is null on a fresh object and no two
     * fields share one.
     */
    public PriceType dueAmt = new PriceType();
    public PriceType dueFee = new PriceType();
    /**
     * insNum and status are boxed Integers starting at 0. If either is set to null, unboxing it
     * throws.
     */
    public Integer insNum = 0;
    public PriceType minAmt = new PriceType();
    public Integer status = 0;
    public PriceType totalAmt = new PriceType();
    public PriceType totalFee = new PriceType();
    public String type = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dueAmt", dueAmt)
                .add("dueFee", dueFee)
                .add("insNum", insNum)
                .add("minAmt", minAmt)
                .add("status", status)
                .add("totalAmt", totalAmt)
                .add("totalFee", totalFee)
                .add("type", type)
                .toString();
    }
}
