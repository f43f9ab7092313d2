/*
 * Describes one card-based payment choice by brand id, payment token, router id and name, and can
 * be both serialized and cloned. equals, hashCode and toString work over those four fields. clone
 * produces a field-by-field copy, which is enough here because every field is an immutable String.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 *
 * @describe 权益付信息
 */
public class GuaranteeInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
    * 品牌识别号
    */
    public String brandId;

    /**
    * 卡支付唯一编号
    */
    public String paymentWayToken;

    /**
    * 卡ID usedID
    */
    public String routerWayId;

    public String name;
    /**
     * Has no getter or setter and is not set by either constructor. It takes no part in equals,
     * hashCode or toString, so two instances that differ only in this field compare equal and
     * print the same.
     */
    public String paymentWayID;

    public GuaranteeInfo() {
    }

    /**
     * Sets the four compared fields and leaves paymentWayID null.
     */
    public GuaranteeInfo(String brandId, String paymentWayToken, String routerWayId, String name) {
        this.brandId = brandId;
        this.paymentWayToken = paymentWayToken;
        this.routerWayId = routerWayId;
        this.name = name;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getPaymentWayToken() {
        return paymentWayToken;
    }

    public void setPaymentWayToken(String paymentWayToken) {
        this.paymentWayToken = paymentWayToken;
    }

    public String getRouterWayId() {
        return routerWayId;
    }

    public void setRouterWayId(String routerWayId) {
        this.routerWayId = routerWayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Needs the same runtime class, then compares the four fields with Objects.equals, so a null
     * matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        GuaranteeInfo copy = (GuaranteeInfo) o;

        return (Objects.equals(this.brandId, copy.brandId)) &&
               (Objects.equals(this.paymentWayToken, copy.paymentWayToken)) &&
               (Objects.equals(this.routerWayId, copy.routerWayId)) &&
               (Objects.equals(this.name, copy.name));
    }

    /**
     * With all four fields null, the result is 31^4 = 923521.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.brandId == null ? 0 : this.brandId.hashCode());
        result = prime * result + (this.paymentWayToken == null ? 0 : this.paymentWayToken.hashCode());
        result = prime * result + (this.routerWayId == null ? 0 : this.routerWayId.hashCode());
        return prime * result + (this.name == null ? 0 : this.name.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("brandId", brandId)
                          .add("paymentWayToken", paymentWayToken)
                          .add("routerWayId", routerWayId)
                          .add("name", name)
                          .toString();
    }

    /**
     * Object.clone copies each field reference, and since Strings are immutable the copy can be
     * changed without touching the original. The catch returns null only if super.clone throws,
     * which Object.clone does not do for a class that implements Cloneable.
     */
    @Override
    public GuaranteeInfo clone() {
        GuaranteeInfo o = null;
        try {
            o = (GuaranteeInfo) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
