package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * FncCouponInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class FncCouponInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String couponNo = "";
    public Integer status = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("couponNo", couponNo)
                .add("status", status)
                .toString();
    }
}
