package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * QrCodeDomainModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QrCodeDomainModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    /** A host the scan-to-pay page may open. */
    public String domain = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
