/*
 * Holds the request data for paying with digital currency: the amount, the routing information, a
 * cached discount token and an extension string. It has the same shape as CreditDeductionInfo
 * except for the token field's name, and all four fields feed equality, hashing and the string
 * form.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 报文 使用电子币进行支付
 *
 */
public class DigitalCurrencyInfo implements Serializable{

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
    public String discountCacheToken;
    /**
     * 扩展字段
     */
    public String extend;
    
    /**
     * Stores each argument as given, so the routerInfo reference stays shared with the caller.
     */
    public DigitalCurrencyInfo(String payAmount, RouterInfo routerInfo, String discountCacheToken, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.discountCacheToken = discountCacheToken;
        this.extend = extend;
    }

    /**
     * Leaves every field null until it is set.
     */
    public DigitalCurrencyInfo() {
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

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DigitalCurrencyInfo other = (DigitalCurrencyInfo) obj;
        // routerInfo equality is delegated to RouterInfo.equals. Amounts are compared as text, so
        // "5" and "5.00" make two objects unequal.
        return Objects.equals(payAmount, other.payAmount) && Objects.equals(routerInfo, other.routerInfo) && Objects.equals(discountCacheToken, other.discountCacheToken) && Objects.equals(extend, other.extend);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // This mirrors the field set of equals. With every field null, the result is 31 raised to
        // the fourth power, which is 923521.
        result = prime * result + ((payAmount == null) ? 0 : payAmount.hashCode());
        result = prime * result + ((routerInfo == null) ? 0 : routerInfo.hashCode());
        result = prime * result + ((discountCacheToken == null) ? 0 : discountCacheToken.hashCode());
        result = prime * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The keys repeat the field names as literals, so renaming discountCacheToken means
        // changing its key here too.
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("routerInfo", routerInfo)
                .add("discountCacheToken", discountCacheToken)
                .add("extend", extend)
                .toString();
    }


}
