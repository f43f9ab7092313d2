/*
 * Groups the details a third-party payment carries: the amount as text, a router info object, a
 * discount cache token and an extension string. The fields are public and have plain accessors.
 * equals, hashCode and toString each cover all four fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ThirdPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The amount is kept as a String with no numeric check or rounding, so "10" and "10.00" are
     * unequal under equals.
     */
    public String payAmount;
    public RouterInfo routerInfo;
    public String discountCacheToken;
    public String extend;

    /**
     * Stores routerInfo by reference, so later changes to that object show through this one.
     */
    public ThirdPayInfo(String payAmount, RouterInfo routerInfo, String discountCacheToken, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.discountCacheToken = discountCacheToken;
        this.extend = extend;
    }

    public ThirdPayInfo() {
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    public void setRouterInfo(RouterInfo routerInfo) {
        this.routerInfo = routerInfo;
    }

    public String getDiscountCacheToken() {
        return discountCacheToken;
    }

    public void setDiscountCacheToken(String discountCacheToken) {
        this.discountCacheToken = discountCacheToken;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Whether routerInfo matches depends on RouterInfo's own equals. Without an override there, it
     * falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ThirdPayInfo other = (ThirdPayInfo) obj;
        return Objects.equals(this.payAmount, other.payAmount)
                && Objects.equals(this.routerInfo, other.routerInfo)
                && Objects.equals(this.discountCacheToken, other.discountCacheToken)
                && Objects.equals(this.extend, other.extend);
    }

    /**
     * With all four fields null, the result goes 31, 961, 29791, 923521. Each non-null field adds
     * its hash before the next multiplication.
     */
    @Override
    public int hashCode() {
        int result = 31 + (payAmount != null ? payAmount.hashCode() : 0);
        result = 31 * result + (routerInfo != null ? routerInfo.hashCode() : 0);
        result = 31 * result + (discountCacheToken != null ? discountCacheToken.hashCode() : 0);
        result = 31 * result + (extend != null ? extend.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("routerInfo", routerInfo)
                .add("discountCacheToken", discountCacheToken)
                .add("extend", extend)
                .toString();
    }
}
