package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PointRuleModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PointRuleModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /** The card kind ("DEBITCARD" or a credit card), its bank and the rule text shown for it. */
    public String bankCardType = "";
    public String bankName = "";
    public String bankCode = "";
    public String ruleDesc = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("bankCardType", bankCardType)
                .add("bankName", bankName)
                .add("bankCode", bankCode)
                .add("ruleDesc", ruleDesc)
                .toString();
    }
}
