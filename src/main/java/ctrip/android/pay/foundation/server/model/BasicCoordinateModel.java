package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BasicCoordinateModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BasicCoordinateModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String latitude = "";
    public String longitude = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .toString();
    }
}
