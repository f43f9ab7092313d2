/*
 * Request model that holds a pay token and a RouterInfo on top of the inherited request head.
 * Equality, hashing and toString use only the token and router info, so two requests with
 * different heads still compare equal.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CallBankPhoneRequestType extends PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * token
     */
    public String payToken;
    /**
     * 路有参数,urlSchame
     */
    public RouterInfo routerInfo;


    public CallBankPhoneRequestType(RequestHead head, String payToken, RouterInfo routerInfo) {
        // requestHead is the field inherited from PayHttpBaseRequest; the no-arg constructor
        // leaves it unset.
        this.requestHead = head;
        this.payToken = payToken;
        this.routerInfo = routerInfo;
    }

    public CallBankPhoneRequestType() {
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    public void setRouterInfo(RouterInfo routerInfo) {
        this.routerInfo = routerInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        CallBankPhoneRequestType other = (CallBankPhoneRequestType) obj;
        return (Objects.equals(payToken, other.payToken) &&
                Objects.equals(routerInfo, other.routerInfo));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects get equal hashes; with both fields
        // null the result is 31 * 31 = 961.
        int hashCode = 31 + (payToken == null ? 0 : payToken.hashCode());
        hashCode = 31 * hashCode + (routerInfo == null ? 0 : routerInfo.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payToken", payToken)
                .add("routerInfo",routerInfo)
                .toString();
    }
}
