package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ExtendInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ExtendInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer extendBitMap = 0;
    public String limitExpireDate = "";
    public String paySort = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("extendBitMap", extendBitMap)
                .add("limitExpireDate", limitExpireDate)
                .add("paySort", paySort)
                .toString();
    }
}
