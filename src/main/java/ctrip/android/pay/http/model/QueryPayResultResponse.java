package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * QueryPayResultResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QueryPayResultResponse extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
