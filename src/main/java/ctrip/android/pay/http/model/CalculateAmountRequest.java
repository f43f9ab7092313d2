/*
 * Holds the request body for the amount calculation call: the requestHead inherited from
 * PayHttpBaseRequest, plus a pay token, a list of pay type strings, a PaymentMethodInfo and an
 * srvToken. A request is built either all at once through the five-argument constructor or empty
 * and then filled through setters. Nothing is validated, so any field may be null. equals,
 * hashCode and toString walk the same five fields in the same order, so two requests built from
 * equal parts compare equal and hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CalculateAmountRequest extends PayHttpBaseRequest implements Serializable {

    /**
     * Fixed at 1. Writing an instance only succeeds if every non-null nested object is itself
     * serializable; otherwise Java throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    public String payToken;
    /**
     * Compared with List.equals, so order counts: [A, B] and [B, A] give two unequal requests.
     */
    public List<String> payTypes;
    public PaymentMethodInfo paymentMethodInfo;
    public String srvToken;

    /**
     * Stores each argument by reference, with no copy of the list, so later changes to that list
     * show up in this request.
     */
    public CalculateAmountRequest(RequestHead requestHead, String payToken, List<String> payTypes, PaymentMethodInfo paymentMethodInfo, String srvToken) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.payTypes = payTypes;
        this.paymentMethodInfo = paymentMethodInfo;
        this.srvToken = srvToken;
    }

    /**
     * Leaves every field null, including the inherited requestHead, until setters fill them.
     */
    public CalculateAmountRequest() {

    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    /**
     * Returns the stored list itself, not a copy. Mutating it changes this request's equals and
     * hashCode results, so a request used as a hash key must not be changed this way.
     */
    public List<String> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<String> payTypes) {
        this.payTypes = payTypes;
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public void setPaymentMethodInfo(PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;
    }

    public String getSrvToken() {
        return srvToken;
    }

    public void setSrvToken(String srvToken) {
        this.srvToken = srvToken;
    }

    @Override
    public boolean equals(Object o) {
        // Handles null first because the getClass call below would throw on it.
        if(o == null) return false;
        // Uses an exact class match instead of instanceof, so a subclass instance never equals a
        // plain CalculateAmountRequest.
        if(this.getClass() != o.getClass())	return false;
        CalculateAmountRequest other = (CalculateAmountRequest) o;

        return Objects.equals(this.requestHead, other.requestHead) &&
                Objects.equals(this.payToken, other.payToken) &&
                Objects.equals(this.payTypes, other.payTypes) &&
                Objects.equals(this.paymentMethodInfo, other.paymentMethodInfo) &&
                Objects.equals(this.srvToken, other.srvToken);
    }

    @Override
    public int hashCode() {
        // Seeds with 1 and folds each field with a factor of 31, with null counting as 0. An
        // all-null request therefore hashes to 31^5 = 28629151.
        int result = 1;
        result = 31 * result + ((requestHead == null) ? 0 : requestHead.hashCode());
        result = 31 * result + ((payToken == null) ? 0 : payToken.hashCode());
        result = 31 * result + ((payTypes == null) ? 0 : payTypes.hashCode());
        result = 31 * result + ((paymentMethodInfo == null) ? 0 : paymentMethodInfo.hashCode());
        result = 31 * result + ((srvToken == null) ? 0 : srvToken.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the same five fields in declaration order. Nested objects print through their own
        // toString.
        return MoreObjects.toStringHelper(this)
                .add("requestHead", requestHead)
                .add("payToken", payToken)
                .add("payTypes", payTypes)
                .add("paymentMethodInfo", paymentMethodInfo)
                .add("srvToken", srvToken)
                .toString();
    }
}
