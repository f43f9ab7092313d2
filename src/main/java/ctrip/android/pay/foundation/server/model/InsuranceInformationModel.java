package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * InsuranceInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class InsuranceInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public String provider = "";
    public long amount = 0;
    public String currency = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("provider", provider)
                .add("amount", amount)
                .add("currency", currency)
                .toString();
    }
}
