/*
 * Request body holding a single payment token with the request head inherited from
 * PayHttpBaseRequest. Unlike the DCC rate request, equality and hashing here include requestHead.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class QueryOrderExtendRequest extends PayHttpBaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    public String payToken;

    /**
     * Sets the inherited requestHead directly, along with the token.
     */
    public QueryOrderExtendRequest(RequestHead requestHead, String payToken) {
        this.requestHead = requestHead;
        this.payToken = payToken;
    }

    public QueryOrderExtendRequest() {
        super();
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    /**
     * A null or a different runtime class gives false; otherwise both requestHead and payToken
     * must match by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryOrderExtendRequest o = (QueryOrderExtendRequest) obj;
        return Objects.equals(this.requestHead, o.requestHead)
                && Objects.equals(this.payToken, o.payToken);
    }

    /**
     * Same fields as equals. Example: both null gives 31 * 31 = 961.
     */
    @Override
    public int hashCode() {
        int hashCode = 31 + (requestHead == null ? 0 : requestHead.hashCode());
        hashCode = 31 * hashCode + (payToken == null ? 0 : payToken.hashCode());
        return hashCode;
    }

    /**
     * requestHead is printed under the label head, not under its field name.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("head", requestHead)
                .add("payToken", payToken)
                .toString();
    }
}
