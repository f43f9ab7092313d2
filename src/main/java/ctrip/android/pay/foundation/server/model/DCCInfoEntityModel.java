package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * DCCInfoEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class DCCInfoEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public PriceType dCCAmount = new PriceType();
    public String dCCCurrency = "";
    public String dCCExchange = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dCCAmount", dCCAmount)
                .add("dCCCurrency", dCCCurrency)
                .add("dCCExchange", dCCExchange)
                .toString();
    }
}
