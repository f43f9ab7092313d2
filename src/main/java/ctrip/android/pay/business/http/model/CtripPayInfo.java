/*
 * Serializable value object describing one payment way: brand, router-way id, token, available
 * amount, type and status. Equality and hashing are field by field over all six values in that
 * order, and toString prints the same six.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CtripPayInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * brandId
     */
    public String brandId;
    /**
     * routerWayId
     */
    public String routerWayId;
    /**
     * paymentWayToken
     */
    public String paymentWayToken;
    /**
     * availableAmount
     */
    public String availableAmount;
    /**
     * type
     */
    public Integer type;
    /**
     * status
     */
    public Integer status;

    public CtripPayInfo(String brandId, String routerWayId, String paymentWayToken, String availableAmount,
                        Integer type, Integer status) {
        this.brandId = brandId;
        this.routerWayId = routerWayId;
        this.paymentWayToken = paymentWayToken;
        this.availableAmount = availableAmount;
        this.type = type;
        this.status = status;
    }

    public CtripPayInfo() {
    }

    public String getBrandId() {
        return this.brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getRouterWayId() {
        return this.routerWayId;
    }

    public void setRouterWayId(String routerWayId) {
        this.routerWayId = routerWayId;
    }

    public String getPaymentWayToken() {
        return this.paymentWayToken;
    }

    public void setPaymentWayToken(String paymentWayToken) {
        this.paymentWayToken = paymentWayToken;
    }

    public String getAvailableAmount() {
        return this.availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            // A class check rather than instanceof, so subclasses never compare equal to this
            // type.
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        CtripPayInfo other = (CtripPayInfo)obj;
        // All six fields must match. Null matches only null via Objects.equals.
        return Objects.equals(brandId, other.brandId)
            && Objects.equals(routerWayId, other.routerWayId)
            && Objects.equals(paymentWayToken, other.paymentWayToken)
            && Objects.equals(availableAmount, other.availableAmount)
            && Objects.equals(type, other.type)
            && Objects.equals(status, other.status);
    }

    @Override
    public int hashCode() {
        // Folds each field hash into the running total with multiply-by-31 in int arithmetic. With
        // every field null this gives 31^6 = 887503681, which stays within int range.
        return (((((((((((31 + (brandId == null ? 0 : brandId.hashCode())) * 31)
                    + (routerWayId == null ? 0 : routerWayId.hashCode())) * 31)
                    + (paymentWayToken == null ? 0 : paymentWayToken.hashCode())) * 31)
                    + (availableAmount == null ? 0 : availableAmount.hashCode())) * 31)
                    + (type == null ? 0 : type.hashCode())) * 31)
                    + (status == null ? 0 : status.hashCode()));
    }

    @Override
    public String toString() {
        // Fields print in declaration order, so the token and amount appear in any log that prints
        // this object.
        return MoreObjects.toStringHelper(this)
            .add("brandId", brandId)
            .add("routerWayId", routerWayId)
            .add("paymentWayToken", paymentWayToken)
            .add("availableAmount", availableAmount)
            .add("type", type)
            .add("status", status)
            .toString();
    }
}
