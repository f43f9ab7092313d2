package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * TagShowModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TagShowModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String text = "";
    public String url = "";
    public Integer category = 0;
    public String brandId = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .add("url", url)
                .toString();
    }
}
