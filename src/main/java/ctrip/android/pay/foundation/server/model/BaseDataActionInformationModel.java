package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BaseDataActionInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BaseDataActionInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer categoryBitMap = 0;
    public String dataFor = "";
    public Integer dataSort = 0;
    public String dataVersion = "";
    public Integer operateType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("categoryBitMap", categoryBitMap)
                .add("dataFor", dataFor)
                .add("dataSort", dataSort)
                .add("dataVersion", dataVersion)
                .add("operateType", operateType)
                .toString();
    }
}
