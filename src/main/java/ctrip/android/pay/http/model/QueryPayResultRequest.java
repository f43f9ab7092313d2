/*
 * Request body carrying a payment token, a payment number and a nullable Integer requirePolling,
 * with the request head inherited from PayHttpBaseRequest. The request-head accessors are
 * overridden to read and write that inherited field. equals, hashCode and toString cover all four
 * values in the same order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.util.Objects;

/**
 * Unlike the other models here, it does not itself declare Serializable; the serialVersionUID has
 * effect only if PayHttpBaseRequest is serializable.
 */
public class QueryPayResultRequest extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String payToken;
    public String payNo;
    /**
     * Boxed, so it may be null. Null and 0 hash alike (both add 0) but are not equal under equals.
     */
    public Integer requirePolling;

    /**
     * Writes the inherited requestHead directly, along with the three fields declared here.
     */
    public QueryPayResultRequest(RequestHead requestHead, String payToken, String payNo, Integer requirePolling) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.payNo = payNo;
        this.requirePolling = requirePolling;
    }

    public QueryPayResultRequest() {
        super();
    }

    /**
     * Overrides only to return the inherited requestHead field as is.
     */
    @Override
    public RequestHead getRequestHead() {
        return requestHead;
    }

    @Override
    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public Integer getRequirePolling() {
        return requirePolling;
    }

    public void setRequirePolling(Integer requirePolling) {
        this.requirePolling = requirePolling;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // All four values must match by Objects.equals, so an Integer 1 equals another Integer 1
        // by value, not by reference.
        QueryPayResultRequest o = (QueryPayResultRequest) obj;
        return Objects.equals(this.requestHead, o.requestHead)
                && Objects.equals(this.payToken, o.payToken)
                && Objects.equals(this.payNo, o.payNo)
                && Objects.equals(this.requirePolling, o.requirePolling);
    }

    @Override
    public int hashCode() {
        // Example: with only requirePolling = 1 the running value goes 31, 961, 29791, then 29791
        // * 31 + 1 = 923522, since an Integer hashes to its own value.
        int hashCode = 31 + (requestHead == null ? 0 : requestHead.hashCode());
        hashCode = 31 * hashCode + (payToken == null ? 0 : payToken.hashCode());
        hashCode = 31 * hashCode + (payNo == null ? 0 : payNo.hashCode());
        hashCode = 31 * hashCode + (requirePolling == null ? 0 : requirePolling.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        // requestHead appears under the label head, matching the response classes' output.
        return MoreObjects.toStringHelper(this)
                .add("head", requestHead)
                .add("payToken", payToken)
                .add("payNo", payNo)
                .add("requirePolling", requirePolling)
                .toString();
    }
}
