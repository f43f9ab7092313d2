/*
 * Serializable holder for five strings and a list of status strings, compared, hashed and printed
 * over all six fields. Amount and token values stay as text, so comparison is textual, never
 * numeric. The discount accessors are named getDiscountKey and setDiscountKey but read and write
 * the discountCacheToken field.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class TokenPaymentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String, so equals treats "10" and "10.00" as different amounts.
     */
    public String payAmount;

    public String discountCacheToken;

    public String tokenType;

    public String token;

    /**
     * Stored by reference with no copy in either the constructor or setStatus, so later changes
     * through the caller's list show up here and shift equals and hashCode.
     */
    public List<String> status;

    public String extend;

    public TokenPaymentInfo(String payAmount, String discountCacheToken,
                            String tokenType, String token,
                            List<String> status, String extend) {
        this.payAmount = payAmount;

        this.discountCacheToken = discountCacheToken;

        this.tokenType = tokenType;

        this.token = token;

        this.status = status;

        this.extend = extend;
    }

    public TokenPaymentInfo(){

    }

    public String getPayAmount(){
        return payAmount;
    }

    public void setPayAmount(String payAmount){
        this.payAmount = payAmount;
    }

    /**
     * Returns discountCacheToken; no separate key field exists.
     */
    public String getDiscountKey(){
        return discountCacheToken;
    }

    /**
     * Overwrites discountCacheToken, the same field toString prints under that name.
     */
    public void setDiscountKey(String discountCacheToken){
        this.discountCacheToken = discountCacheToken;
    }

    public String getTokenType(){
        return tokenType;
    }

    public void setTokenType(String tokenType){
        this.tokenType = tokenType;
    }

    public String getToken(){
        return token;
    }

    public void setToken(String token){
        this.token = token;
    }

    public List<String> getStatus(){
        return status;
    }

    public void setStatus(List<String> status){
        this.status = status;
    }

    public String getExtend(){
        return extend;
    }

    public void setExtend(String extend){
        this.extend = extend;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;
        boolean result = false;
        TokenPaymentInfo item = (TokenPaymentInfo) obj;
        // List equality is element by element in order, so ["A", "B"] does not equal ["B", "A"],
        // while an empty list and a null list also differ.
        result = Objects.equals(payAmount, item.payAmount) &&
                Objects.equals(discountCacheToken, item.discountCacheToken) &&
                Objects.equals(tokenType, item.tokenType) &&
                Objects.equals(token, item.token) &&
                Objects.equals(status, item.status) &&
                Objects.equals(extend, item.extend);

        return result;
    }

    @Override
    public int hashCode(){
        int hashCode = 1;

        hashCode = hashCode *31 + (payAmount==null ? 0:payAmount.hashCode());
        hashCode = hashCode *31 + (discountCacheToken==null ? 0:discountCacheToken.hashCode());
        hashCode = hashCode *31 + (tokenType==null ? 0:tokenType.hashCode());
        hashCode = hashCode *31 + (token==null ? 0:token.hashCode());
        // Uses List.hashCode, which depends on element order, matching the ordered comparison in
        // equals.
        hashCode = hashCode *31 + (status==null ? 0:status.hashCode());
        hashCode = hashCode *31 + (extend==null ? 0:extend.hashCode());

        return hashCode;
    }

    @Override
    public String toString(){
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("discountCacheToken", discountCacheToken)
                .add("tokenType", tokenType)
                .add("token", token)
                .add("status", status)
                .add("extend", extend)
                .toString();
    }
}
