package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CashABInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CashABInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public Integer cashStatus = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("cashStatus", cashStatus)
                .toString();
    }
}
