/*
 * Carries a payment amount held as text, a RouterInfo from the business model package and an
 * extend string, as a serializable bean. equals, hashCode and toString cover all three fields, and
 * they pass RouterInfo to its own equals, hashCode and toString.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class LargeRemittanceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held by reference, so changes made to this object elsewhere show up here and change the
     * equality result.
     */
    public RouterInfo routerInfo;

    /**
     * Kept as text, so "100" and "100.00" count as different values in equals.
     */
    public String payAmount;

    public String extend;

    public LargeRemittanceInfo() {
    }

    /**
     * Takes payAmount first, although routerInfo is declared first. payAmount and extend are both
     * Strings, so swapping those two arguments compiles without any warning.
     */
    public LargeRemittanceInfo(String payAmount, RouterInfo routerInfo, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.extend = extend;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Matches only the exact same class, then compares the three fields with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        LargeRemittanceInfo copy = (LargeRemittanceInfo) o;

        return (Objects.equals(this.payAmount, copy.payAmount)) &&
                (Objects.equals(this.routerInfo, copy.routerInfo)) &&
               (Objects.equals(this.extend, copy.extend));
    }

    /**
     * With all three fields null, the result is 31^3 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.payAmount == null ? 0 : this.payAmount.hashCode());
        result = prime * result + (this.routerInfo == null ? 0 : this.routerInfo.hashCode());
        return prime * result + (this.extend == null ? 0 : this.extend.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("payAmount", payAmount)
                          .add("routerInfo", routerInfo)
                          .add("extend", extend)
                          .toString();
    }
}
