/*
 * Holds five values for a guarantee submission: an amount string, a RouterInfo, a discount cache
 * token, a list of all current discount cache tokens and an extension string. They are public
 * fields, filled either by the full constructor or through setters after the empty one. Equality,
 * hashing and the text form all cover the same five fields in the same order, so instances act as
 * values in sets, maps and logs.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SubmitGuaranteeInfo implements Serializable {
    /**
     * Kept at 1 so Java serialization treats stored instances as compatible with this class as
     * long as it is not changed.
     */
    private static final long serialVersionUID = 1L;
    public String payAmount;
    public RouterInfo routerInfo;
    public String discountCacheToken;
    public List<String> allCurrentDiscountCacheToken;
    public String extend;

    /**
     * Stores each argument by reference and copies nothing, so later changes to the caller's list
     * also change this object's equals and hashCode results.
     */
    public SubmitGuaranteeInfo(String payAmount, RouterInfo routerInfo, String discountCacheToken, List<String> allCurrentDiscountCacheToken, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.discountCacheToken = discountCacheToken;
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
        this.extend = extend;
    }

    /**
     * Leaves all five fields null until the setters or direct field writes fill them.
     */
    public SubmitGuaranteeInfo(){
        super();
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

    public List<String> getAllCurrentDiscountCacheToken() {
        return allCurrentDiscountCacheToken;
    }

    public void setAllCurrentDiscountCacheToken(List<String> allCurrentDiscountCacheToken) {
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal. The getClass comparison also makes any subclass instance
        // unequal, even when its field values match.
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            SubmitGuaranteeInfo other = (SubmitGuaranteeInfo) obj;
            // Objects.equals lets two null fields match, so two freshly built empty instances
            // compare equal. The token lists compare element by element in order.
            return Objects.equals(this.payAmount, other.payAmount)
                    && Objects.equals(this.routerInfo, other.routerInfo)
                    && Objects.equals(this.discountCacheToken, other.discountCacheToken)
                    && Objects.equals(this.allCurrentDiscountCacheToken, other.allCurrentDiscountCacheToken)
                    && Objects.equals(this.extend, other.extend)
                    && true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the same five fields as equals with the 31-multiplier scheme, and a null field
        // adds 0. With every field null the result is 31^5 = 28629151, the same for any empty
        // instance, which keeps it consistent with equals.
        int result = 1;
        result = 31 * result + ((payAmount == null) ? 0 : payAmount.hashCode());
        result = 31 * result + ((routerInfo == null) ? 0 : routerInfo.hashCode());
        result = 31 * result + ((discountCacheToken == null) ? 0 : discountCacheToken.hashCode());
        result = 31 * result + ((allCurrentDiscountCacheToken == null) ? 0 : allCurrentDiscountCacheToken.hashCode());
        result = 31 * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints each field under its own name in declaration order, nulls included.
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("routerInfo", routerInfo)
                .add("discountCacheToken", discountCacheToken)
                .add("allCurrentDiscountCacheToken", allCurrentDiscountCacheToken)
                .add("extend", extend)
                .toString();
    }
}
