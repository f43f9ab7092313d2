package ctrip.android.pay.common.cft.cticket.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * UnionLoginResponseType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnionLoginResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;

    public String duid = "";
    public String message = "";
    public Integer returnCode = 0;
    public String ticket = "";
    public String uid = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("duid", duid)
                .add("message", message)
                .add("returnCode", returnCode)
                .add("ticket", ticket)
                .add("uid", uid)
                .toString();
    }
}
