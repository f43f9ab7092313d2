package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * TravelerInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TravelerInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String idCardType = "";
    public String idName = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("idCardType", idCardType)
                .add("idName", idName)
                .toString();
    }
}
