/*
 * Bundles seven values into one serializable object: a pay amount kept as a string, a RouterInfo,
 * one discount cache token, the list of all tokens in use, and three further strings. It holds
 * data only. Fields are public and can be filled by the constructor, by setters or by direct
 * assignment. equals, hashCode and toString each cover all seven fields, so the three stay
 * consistent.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SubmitCashInfo implements Serializable {
    /**
     * Fixed serialization id, so streams written earlier still read back after compatible field
     * additions.
     */
    private static final long serialVersionUID = 1L;
    /**
     * （routerInfos.amount之和）, 建议此次交易支付金额
     */
    public String payAmount;
    /**
     * （赋StageItemInfo中的字段值）
     */
    public RouterInfo routerInfo;
    public String discountCacheToken;
    /**
     * 列出所有用到的discountCacheToken，去掉重复的
     */
    public List<String> allCurrentDiscountCacheToken;
    public String receiveBranch;
    public String receiveSite;
    public String extend;

    /**
     * Parameters follow the field order exactly. The token list and RouterInfo are stored by
     * reference, so the caller and this object share them afterwards.
     */
    public SubmitCashInfo(String payAmount, RouterInfo routerInfo, String discountCacheToken, List<String> allCurrentDiscountCacheToken, String receiveBranch, String receiveSite, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.discountCacheToken = discountCacheToken;
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
        this.receiveBranch = receiveBranch;
        this.receiveSite = receiveSite;
        this.extend = extend;
    }

    /**
     * Leaves all seven fields null for later filling.
     */
    public SubmitCashInfo() {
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

    /**
     * Stores the list as given. Removing duplicate tokens is up to whoever builds it, because
     * neither this setter nor the constructor filters it.
     */
    public void setAllCurrentDiscountCacheToken(List<String> allCurrentDiscountCacheToken) {
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
    }

    public String getReceiveBranch() {
        return receiveBranch;
    }

    public void setReceiveBranch(String receiveBranch) {
        this.receiveBranch = receiveBranch;
    }

    public String getReceiveSite() {
        return receiveSite;
    }

    public void setReceiveSite(String receiveSite) {
        this.receiveSite = receiveSite;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Runtime class comparison means a subclass instance never equals a plain SubmitCashInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SubmitCashInfo other = (SubmitCashInfo)obj;
        // Null-safe per field. The token list compares element by element in order, so the same
        // tokens in another order are unequal.
        return Objects.equals(payAmount, other.payAmount) && Objects.equals(routerInfo, other.routerInfo) && Objects.equals(discountCacheToken, other.discountCacheToken) && Objects.equals(allCurrentDiscountCacheToken, other.allCurrentDiscountCacheToken) && Objects.equals(receiveBranch, other.receiveBranch) && Objects.equals(receiveSite, other.receiveSite) && Objects.equals(extend, other.extend);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Example: with every field null, each of the seven steps computes 31*result+0, giving
        // 31^7 = 27512614111. That exceeds the int range, so the result wraps.
        int result = 1;
        result = prime * result + ((payAmount == null) ? 0 : payAmount.hashCode());
        result = prime * result + ((routerInfo == null) ? 0 : routerInfo.hashCode());
        result = prime * result + ((discountCacheToken == null) ? 0 : discountCacheToken.hashCode());
        result = prime * result + ((allCurrentDiscountCacheToken == null) ? 0 : allCurrentDiscountCacheToken.hashCode());
        result = prime * result + ((receiveBranch == null) ? 0 : receiveBranch.hashCode());
        result = prime * result + ((receiveSite == null) ? 0 : receiveSite.hashCode());
        result = prime * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the seven fields by name, in declaration order.
        return MoreObjects.toStringHelper(this)
        .add("payAmount", this.payAmount)
        .add("routerInfo", this.routerInfo)
        .add("discountCacheToken", this.discountCacheToken)
        .add("allCurrentDiscountCacheToken", this.allCurrentDiscountCacheToken)
        .add("receiveBranch", this.receiveBranch)
        .add("receiveSite", this.receiveSite)
        .add("extend", this.extend)
        .toString();
    }

}
