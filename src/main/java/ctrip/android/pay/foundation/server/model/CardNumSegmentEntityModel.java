package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CardNumSegmentEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardNumSegmentEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String cNPayMentWayID = "";
    public String endNumber = "";
    public String startNumber = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cNPayMentWayID", cNPayMentWayID)
                .add("endNumber", endNumber)
                .add("startNumber", startNumber)
                .toString();
    }
}
