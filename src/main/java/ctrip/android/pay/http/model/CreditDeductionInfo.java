/*
 * Holds the request data for paying with a stacked discount: the amount, the routing information
 * and a cached discount token, plus an extension string. It is a serializable value object whose
 * equality, hash and string form all use its four fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 使用叠加券
 *
 */
public class CreditDeductionInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 支付金额
     */
    public String payAmount;
    /**
     * 路由
     */
    public RouterInfo routerInfo;
    /**
     * 抵扣缓存token
     */
    public String discountKey;
    /**
     * 扩展字段
     */
    public String extend;
    
    /**
     * Stores each argument as given, and the routerInfo reference is shared with the caller rather
     * than copied.
     */
    public CreditDeductionInfo(String payAmount, RouterInfo routerInfo, String discountKey, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.discountKey = discountKey;
        this.extend = extend;
    }

    public CreditDeductionInfo() {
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

    public String getDiscountKey() {
        return discountKey;
    }

    public void setDiscountKey(String discountKey) {
        this.discountKey = discountKey;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CreditDeductionInfo other = (CreditDeductionInfo) obj;
        // routerInfo is compared through RouterInfo's own equals. The amounts are compared as
        // plain strings, so "10.0" and "10.00" count as different even though they are the same
        // number.
        return Objects.equals(payAmount, other.payAmount) && Objects.equals(routerInfo, other.routerInfo) && Objects.equals(discountKey, other.discountKey) && Objects.equals(extend, other.extend);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // This hashes the same four fields that equals compares, in the same order, with a null
        // field contributing 0 at its step.
        result = prime * result + ((payAmount == null) ? 0 : payAmount.hashCode());
        result = prime * result + ((routerInfo == null) ? 0 : routerInfo.hashCode());
        result = prime * result + ((discountKey == null) ? 0 : discountKey.hashCode());
        result = prime * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The string keys are literal copies of the field names, so renaming a field means
        // changing its key here as well.
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("routerInfo", routerInfo)
                .add("discountKey", discountKey)
                .add("extend", extend)
                .toString();
    }


}
