package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PaySubBaseDataModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaySubBaseDataModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String subItemCode = "";
    public String subItemID = "";
    public String subItemName = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subItemCode", subItemCode)
                .add("subItemID", subItemID)
                .add("subItemName", subItemName)
                .toString();
    }
}
