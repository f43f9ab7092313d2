package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * GetFinFaceTokenResponseType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetFinFaceTokenResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;

    public String actions = "";
    public String faceData = "";
    public String faceToken = "";
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("actions", actions)
                .add("faceData", faceData)
                .add("faceToken", faceToken)
                .add("token", token)
                .toString();
    }
}
