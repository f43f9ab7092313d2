/*
 * Describes one base-data operation by its category bits, target, sort key, version and operation
 * type. toString prints all five fields.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BaseDataActionInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BaseDataActionInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer categoryBitMap = 0;
    public int dataFor = 0;
    /**
     * A string here, while dataVersion beside it stays an int.
     */
    public String dataSort = "";
    public int dataVersion = 0;
    /**
     * Starts at the enum's NULL constant rather than Java null, so calling a method on a fresh
     * object's operateType does not throw.
     */
    public BasicOperateTypeEnum operateType = BasicOperateTypeEnum.NULL;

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
