package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * SourceInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SourceInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String screenSize = "";
    public Integer userSourceType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("screenSize", screenSize)
                .add("userSourceType", userSourceType)
                .toString();
    }
}
