/*
 * Carries everything a card payment step sends: the amount, routing data, card element data,
 * discount and card point tokens, token and fee objects, transaction and operation codes, an
 * installment choice, a tdsTermUrl, a save-card flag and an extend string. It is a passive data
 * holder. Callers build it through the sixteen-argument constructor or through setters, and
 * nothing checks that the fields are consistent with each other. equals, hashCode and toString
 * each cover all sixteen fields in declaration order, so adding a field means updating all three
 * to keep equal objects hashing alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CardInfo implements Serializable {

    /**
     * Fixed at 1. Every non-null nested object and list element must be serializable for writing
     * to succeed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The amount is kept as text, and equals compares it textually: "10.0" and "10.00" make two
     * unequal CardInfo objects even though the values match.
     */
    public String payAmount;
    public RouterInfo routerInfo;
    public CardElementInfo cardElementInfo;
    /**
     * Independent of the list below. Nothing checks that this token appears in
     * allCurrentDiscountCacheToken.
     */
    public String discountCacheToken;
    /**
     * Compared with List.equals, so both order and duplicates count: [A, A] differs from [A].
     */
    public List<String> allCurrentDiscountCacheToken;
    public String cardPointCacheToken;
    /**
     * Held as a string, like payAmount, so comparison is textual and no numeric range is enforced.
     */
    public String cardPointValue;
    public TokenInfo tokenInfo;
    public ObFeeInfo obFeeInfo;
    /**
     * Boxed Integer, so null is a distinct state. Objects.equals(null, 0) is false, and a null
     * value adds 0 to the hash.
     */
    public Integer transType;
    /**
     * Also boxed, with the same null-versus-zero distinction as transType.
     */
    public Integer operateType;
    /**
     * Order-sensitive list of field name strings. An empty list and null compare unequal.
     */
    public List<String> modifyFields;
    /**
     * Nested object compared through CardInstallmentDetail.equals, which checks all nine of its
     * fields.
     */
    public CardInstallmentDetail installmentInfo;
    public String tdsTermUrl;
    /**
     * Boxed Boolean with three states: true, false and null. A caller that unboxes a null value
     * gets a NullPointerException.
     */
    public Boolean isSaveUsedCard;
    public String extend;

    /**
     * Arguments are assigned in declaration order. Several String parameters sit side by side, so
     * swapping two of them still compiles and silently stores wrong values.
     */
    public CardInfo(String payAmount, RouterInfo routerInfo, CardElementInfo cardElementInfo, String discountCacheToken, List<String> allCurrentDiscountCacheToken, String cardPointCacheToken, String cardPointValue, TokenInfo tokenInfo, ObFeeInfo obFeeInfo, Integer transType, Integer operateType, List<String> modifyFields, CardInstallmentDetail installmentInfo, String tdsTermUrl, Boolean isSaveUsedCard, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.cardElementInfo = cardElementInfo;
        this.discountCacheToken = discountCacheToken;
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
        this.cardPointCacheToken = cardPointCacheToken;
        this.cardPointValue = cardPointValue;
        this.tokenInfo = tokenInfo;
        this.obFeeInfo = obFeeInfo;
        this.transType = transType;
        this.operateType = operateType;
        this.modifyFields = modifyFields;
        this.installmentInfo = installmentInfo;
        this.tdsTermUrl = tdsTermUrl;
        this.isSaveUsedCard = isSaveUsedCard;
        this.extend = extend;
    }

    /**
     * Leaves all sixteen fields null, so callers must set what they need before the object is
     * sent.
     */
    public CardInfo() {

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

    public CardElementInfo getCardElementInfo() {
        return cardElementInfo;
    }

    public void setCardElementInfo(CardElementInfo cardElementInfo) {
        this.cardElementInfo = cardElementInfo;
    }

    public String getDiscountCacheToken() {
        return discountCacheToken;
    }

    public void setDiscountCacheToken(String discountCacheToken) {
        this.discountCacheToken = discountCacheToken;
    }

    /**
     * Returns the stored list itself. Changing it alters equals and hashCode for any map or set
     * already holding this object.
     */
    public List<String> getAllCurrentDiscountCacheToken() {
        return allCurrentDiscountCacheToken;
    }

    public void setAllCurrentDiscountCacheToken(List<String> allCurrentDiscountCacheToken) {
        this.allCurrentDiscountCacheToken = allCurrentDiscountCacheToken;
    }

    public String getCardPointCacheToken() {
        return cardPointCacheToken;
    }

    public void setCardPointCacheToken(String cardPointCacheToken) {
        this.cardPointCacheToken = cardPointCacheToken;
    }

    public String getCardPointValue() {
        return cardPointValue;
    }

    public void setCardPointValue(String cardPointValue) {
        this.cardPointValue = cardPointValue;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public ObFeeInfo getObFeeInfo() {
        return obFeeInfo;
    }

    public void setObFeeInfo(ObFeeInfo obFeeInfo) {
        this.obFeeInfo = obFeeInfo;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }

    /**
     * Returns the live list, not a copy, so the same mutation rule applies.
     */
    public List<String> getModifyFields() {
        return modifyFields;
    }

    public void setModifyFields(List<String> modifyFields) {
        this.modifyFields = modifyFields;
    }

    public CardInstallmentDetail getInstallmentInfo() {
        return installmentInfo;
    }

    public void setInstallmentInfo(CardInstallmentDetail installmentInfo) {
        this.installmentInfo = installmentInfo;
    }

    public String getTdsTermUrl() {
        return tdsTermUrl;
    }

    public void setTdsTermUrl(String tdsTermUrl) {
        this.tdsTermUrl = tdsTermUrl;
    }

    /**
     * The getter name repeats "is" because the field is already named isSaveUsedCard. It returns
     * the wrapper, which may be null, so a caller writing if (card.isIsSaveUsedCard()) must
     * null-check first.
     */
    public Boolean isIsSaveUsedCard() {
        return isSaveUsedCard;
    }

    public void setIsSaveUsedCard(Boolean isSaveUsedCard) {
        this.isSaveUsedCard = isSaveUsedCard;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null before getClass runs, which would otherwise throw.
        if(o == null) return false;
        // Exact class match, so a subclass instance is never equal to a plain CardInfo.
        if(this.getClass() != o.getClass()) return false;
        CardInfo other = (CardInfo) o;

        // Short-circuits on the first mismatch, comparing fields in declaration order with
        // Objects.equals, which treats two nulls as equal.
        return Objects.equals(this.payAmount, other.payAmount) &&
            Objects.equals(this.routerInfo, other.routerInfo) &&
            Objects.equals(this.cardElementInfo, other.cardElementInfo) &&
            Objects.equals(this.discountCacheToken, other.discountCacheToken) &&
            Objects.equals(this.allCurrentDiscountCacheToken, other.allCurrentDiscountCacheToken) &&
            Objects.equals(this.cardPointCacheToken, other.cardPointCacheToken) &&
            Objects.equals(this.cardPointValue, other.cardPointValue) &&
            Objects.equals(this.tokenInfo, other.tokenInfo) &&
            Objects.equals(this.obFeeInfo, other.obFeeInfo) &&
            Objects.equals(this.transType, other.transType) &&
            Objects.equals(this.operateType, other.operateType) &&
            Objects.equals(this.modifyFields, other.modifyFields) &&
            Objects.equals(this.installmentInfo, other.installmentInfo) &&
            Objects.equals(this.tdsTermUrl, other.tdsTermUrl) &&
            Objects.equals(this.isSaveUsedCard, other.isSaveUsedCard) &&
            Objects.equals(this.extend, other.extend);
    }

    @Override
    public int hashCode() {
        // Folds sixteen fields with a factor of 31. Values past the int range wrap silently, which
        // is harmless because equal objects still produce the same wrapped result.
        int result = 1;
        result = 31 * result + ((payAmount == null) ? 0 : payAmount.hashCode());
        result = 31 * result + ((routerInfo == null) ? 0 : routerInfo.hashCode());
        result = 31 * result + ((cardElementInfo == null) ? 0 : cardElementInfo.hashCode());
        result = 31 * result + ((discountCacheToken == null) ? 0 : discountCacheToken.hashCode());
        result = 31 * result + ((allCurrentDiscountCacheToken == null) ? 0 : allCurrentDiscountCacheToken.hashCode());
        result = 31 * result + ((cardPointCacheToken == null) ? 0 : cardPointCacheToken.hashCode());
        result = 31 * result + ((cardPointValue == null) ? 0 : cardPointValue.hashCode());
        result = 31 * result + ((tokenInfo == null) ? 0 : tokenInfo.hashCode());
        result = 31 * result + ((obFeeInfo == null) ? 0 : obFeeInfo.hashCode());
        result = 31 * result + ((transType == null) ? 0 : transType.hashCode());
        result = 31 * result + ((operateType == null) ? 0 : operateType.hashCode());
        result = 31 * result + ((modifyFields == null) ? 0 : modifyFields.hashCode());
        result = 31 * result + ((installmentInfo == null) ? 0 : installmentInfo.hashCode());
        result = 31 * result + ((tdsTermUrl == null) ? 0 : tdsTermUrl.hashCode());
        result = 31 * result + ((isSaveUsedCard == null) ? 0 : isSaveUsedCard.hashCode());
        result = 31 * result + ((extend == null) ? 0 : extend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, nested objects through their own toString. Keep this list in the
        // same order as the fields when adding one.
        return MoreObjects.toStringHelper(this)
            .add("payAmount", payAmount)
            .add("routerInfo", routerInfo)
            .add("cardElementInfo", cardElementInfo)
            .add("discountCacheToken", discountCacheToken)
            .add("allCurrentDiscountCacheToken", allCurrentDiscountCacheToken)
            .add("cardPointCacheToken", cardPointCacheToken)
            .add("cardPointValue", cardPointValue)
            .add("tokenInfo", tokenInfo)
            .add("obFeeInfo", obFeeInfo)
            .add("transType", transType)
            .add("operateType", operateType)
            .add("modifyFields", modifyFields)
            .add("installmentInfo", installmentInfo)
            .add("tdsTermUrl", tdsTermUrl)
            .add("isSaveUsedCard", isSaveUsedCard)
            .add("extend", extend)
            .toString();
    }
}
