package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CouponbackTagModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CouponbackTagModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String backgroundColor = "";
    public String content = "";
    public String fontColor = "";
    public String tagBorderColor = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("backgroundColor", backgroundColor)
                .add("content", content)
                .add("fontColor", fontColor)
                .add("tagBorderColor", tagBorderColor)
                .toString();
    }
}
