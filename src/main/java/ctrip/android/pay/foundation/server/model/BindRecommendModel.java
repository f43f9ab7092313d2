package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BindRecommendModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BindRecommendModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer category = 0;
    public String recommendText = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("category", category)
                .add("recommendText", recommendText)
                .toString();
    }
}
