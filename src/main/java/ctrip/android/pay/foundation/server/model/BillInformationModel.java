package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BillInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BillInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String billNo = "";
    public Integer itemType = 0;
    public String itemValue = "";
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("billNo", billNo)
                .add("itemType", itemType)
                .add("itemValue", itemValue)
                .add("token", token)
                .toString();
    }
}
