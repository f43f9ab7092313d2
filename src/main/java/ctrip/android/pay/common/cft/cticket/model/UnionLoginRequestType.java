package ctrip.android.pay.common.cft.cticket.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * UnionLoginRequestType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnionLoginRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;

    public String accessCode = "";
    public ClientInfo clientInfo = new ClientInfo();
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessCode", accessCode)
                .add("clientInfo", clientInfo)
                .add("token", token)
                .toString();
    }
}
