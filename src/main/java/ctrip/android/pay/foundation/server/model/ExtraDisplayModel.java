package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ExtraDisplayModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ExtraDisplayModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String bankPaymentDisplay = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("bankPaymentDisplay", bankPaymentDisplay)
                .toString();
    }
}
