package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * ConvertToTicketRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ConvertToTicketRequest extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;

    public String payToken = "";
    public String uidToken = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payToken", payToken)
                .add("uidToken", uidToken)
                .toString();
    }
}
