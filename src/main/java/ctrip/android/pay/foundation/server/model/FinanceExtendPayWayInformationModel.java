/*
 * Carries one finance pay way from the pay services: brand and channel ids, usable balance,
 * status, display texts and a cycle deduct flag. Its toString prints only a short subset of these
 * fields for logs.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * FinanceExtendPayWayInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class FinanceExtendPayWayInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    /**
     * Each instance gets its own PriceType, so changing one model's balance never affects
     * another's.
     */
    public PriceType canUsedBalance = new PriceType();
    public String instructionDesc = "";
    public String introduceTip = "";
    /**
     * status starts at 0 and supportCycleDeduct starts at false, not null.
     */
    public Integer status = 0;
    public String brandType = "";
    public String channelId = "";
    public String paymentWayID = "";
    public String realSource = "";
    public Boolean supportCycleDeduct = false;
    public String logo = "";
    public String fncName = "";
    public String pureName = "";
    public String loanPaymentStyle = "";
    public String displayAmount = "";
    public String fundDescInfo = "";
    public String fncMarketDisplay = "";
    public String buttonDesc = "";
    public String supportedDiscountKeys = "";

    @Override
    public String toString() {
        // Prints only brandId, canUsedBalance, instructionDesc, introduceTip, status, brandType
        // and fncName, in that order. The other twelve fields, such as channelId and paymentWayID,
        // never appear in this text.
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("canUsedBalance", canUsedBalance)
                .add("instructionDesc", instructionDesc)
                .add("introduceTip", introduceTip)
                .add("status", status)
                .add("brandType", brandType)
                .add("fncName", fncName)
                .toString();
    }
}
