package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ShowSortEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ShowSortEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer itemKey = 0;
    public Integer itemSort = 0;
    public Integer itemStatus = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemKey", itemKey)
                .add("itemSort", itemSort)
                .add("itemStatus", itemStatus)
                .toString();
    }
}
