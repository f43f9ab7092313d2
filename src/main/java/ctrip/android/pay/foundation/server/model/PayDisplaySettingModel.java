package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * One display setting of the sub pay info answer: its kind (2: cash pay notice) and text.
 */
public class PayDisplaySettingModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public int itemType = 0;
    public String itemValue = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemType", itemType)
                .add("itemValue", itemValue)
                .toString();
    }
}
