package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ScenarioInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ScenarioInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public int category = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
