/*
 * Describes one instalment option: the stage count and key, a status, the fee, per-stage
 * repayment, total and total-fee amounts as PriceType values, the repayment currency and the texts
 * shown for it.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * StageInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class StageInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String discountFeeDesc = "";
    public String protocolDesc = "";
    public String rateTip = "";
    public String repayDesc = "";
    public String repaymentCurrency = "";
    public String showProDesc = "";
    public Integer stageCount = 0;
    /**
     * Every PriceType field starts as its own new instance, so reading an amount before it is
     * filled gives that default PriceType rather than null.
     */
    public PriceType stageFee = new PriceType();
    /**
     * stageFeeDesc is the one field with no initializer, so it starts as null while the other
     * strings start empty; code that reads it must handle null.
     */
    public String stageFeeDesc;
    public String stageKey = "";
    public PriceType stageRepaymentAmount = new PriceType();
    public Integer status = 0;
    public String subContents = "";
    public String subTitle = "";
    public String termNoSubscript = "";
    public PriceType totalAmount = new PriceType();
    public PriceType totalFeeAmount = new PriceType();

    @Override
    public String toString() {
        // Prints all seventeen fields in declaration order, with nothing masked.
        return MoreObjects.toStringHelper(this)
                .add("discountFeeDesc", discountFeeDesc)
                .add("protocolDesc", protocolDesc)
                .add("rateTip", rateTip)
                .add("repayDesc", repayDesc)
                .add("repaymentCurrency", repaymentCurrency)
                .add("showProDesc", showProDesc)
                .add("stageCount", stageCount)
                .add("stageFee", stageFee)
                .add("stageFeeDesc", stageFeeDesc)
                .add("stageKey", stageKey)
                .add("stageRepaymentAmount", stageRepaymentAmount)
                .add("status", status)
                .add("subContents", subContents)
                .add("subTitle", subTitle)
                .add("termNoSubscript", termNoSubscript)
                .add("totalAmount", totalAmount)
                .add("totalFeeAmount", totalFeeAmount)
                .toString();
    }
}
