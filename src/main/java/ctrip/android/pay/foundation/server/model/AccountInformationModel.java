package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * AccountInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class AccountInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /** Whether the user has set the pay (travel-ticket) password, and opened fingerprint pay. */
    public boolean hasSetTicketPassword = false;
    public boolean hasOpenFingerPay = false;
    /** Account state bits (real-name authentication among them). */
    public int statusBitMap = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hasSetTicketPassword", hasSetTicketPassword)
                .add("hasOpenFingerPay", hasOpenFingerPay)
                .toString();
    }
}
