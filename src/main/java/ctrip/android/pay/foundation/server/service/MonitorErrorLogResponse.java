package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * MonitorErrorLogResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class MonitorErrorLogResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer result = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("result", result)
                .toString();
    }
}
