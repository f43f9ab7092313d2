package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * QuickPayRestrictEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QuickPayRestrictEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer payTypeBitMap = 0;
    public Integer subTypeBitMap = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payTypeBitMap", payTypeBitMap)
                .add("subTypeBitMap", subTypeBitMap)
                .toString();
    }
}
