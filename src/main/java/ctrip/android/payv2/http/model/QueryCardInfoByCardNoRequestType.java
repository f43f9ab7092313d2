/*
 * Holds the values of one request: the request head inherited from the parent plus nine fields
 * declared here. It can be built in one call with every value, or empty and then filled through
 * setters. Of the nine, only matchType starts non-null, at 0. equals, hashCode and toString cover
 * all ten values.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * description 银行卡号默认填充信息查询接口请求参数
 */
public class QueryCardInfoByCardNoRequestType extends PayHttpBaseRequest implements Serializable {
    /**
     * Fixed so the serialized form keeps one version id; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    //支付令牌
    public String payToken;

    //银行卡号
    public String cardNum;

    //证件类型
    public String idType;

    //匹配方式，默认0
    public Integer matchType = 0;

    //支付优惠令牌
    public String payDiscountToken;

    //订单金额
    public String amount;

    //使用场景标识
    public List<String> flag;

    //支付信息加密串
    public String paymentInfoEncryption;

    public String selectedInsNum;

    /**
     * Overwrites matchType's default of 0 with whatever is passed, null included, so a caller
     * wanting the default must pass 0 explicitly or use the no-argument constructor.
     */
    public QueryCardInfoByCardNoRequestType(RequestHead requestHead, String payToken, String cardNum, String idType,
        Integer matchType, String payDiscountToken, String amount, List<String> flag, String paymentInfoEncryption,
        String selectedInsNum) {
        // Writes the requestHead field inherited from the parent, the head that equals, hashCode
        // and toString read.
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.cardNum = cardNum;
        this.idType = idType;
        this.matchType = matchType;
        this.payDiscountToken = payDiscountToken;
        this.amount = amount;
        this.flag = flag;
        this.paymentInfoEncryption = paymentInfoEncryption;
        this.selectedInsNum = selectedInsNum;
    }

    /**
     * Keeps matchType at 0 and leaves every other field declared here null.
     */
    public QueryCardInfoByCardNoRequestType() {
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public Integer getMatchType() {
        return matchType;
    }

    /**
     * A null passed here replaces the default 0; equals and hashCode both accept null without
     * throwing.
     */
    public void setMatchType(Integer matchType) {
        this.matchType = matchType;
    }

    public String getPayDiscountToken() {
        return payDiscountToken;
    }

    public void setPayDiscountToken(String payDiscountToken) {
        this.payDiscountToken = payDiscountToken;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<String> getFlag() {
        return flag;
    }

    public void setFlag(List<String> flag) {
        this.flag = flag;
    }

    public String getPaymentInfoEncryption() {
        return paymentInfoEncryption;
    }

    public void setPaymentInfoEncryption(String paymentInfoEncryption) {
        this.paymentInfoEncryption = paymentInfoEncryption;
    }

    public String getSelectedInsNum() {
        return selectedInsNum;
    }

    public void setSelectedInsNum(String selectedInsNum) {
        this.selectedInsNum = selectedInsNum;
    }

    /**
     * Rejects null and other runtime classes, then requires all ten values to match under
     * Objects.equals, with flag compared element by element in order.
     */
    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        QueryCardInfoByCardNoRequestType other = (QueryCardInfoByCardNoRequestType) o;
        return Objects.equals(requestHead, other.requestHead) &&
                Objects.equals(payToken, other.payToken) &&
                Objects.equals(cardNum, other.cardNum) &&
                Objects.equals(idType, other.idType) &&
                Objects.equals(matchType, other.matchType) &&
                Objects.equals(payDiscountToken, other.payDiscountToken) &&
                Objects.equals(amount, other.amount) &&
                Objects.equals(flag, other.flag) &&
                Objects.equals(paymentInfoEncryption, other.paymentInfoEncryption) &&
                Objects.equals(selectedInsNum, other.selectedInsNum);
    }

    /**
     * Uses the same fold as the other models: start at 1, then for each value multiply by 31 and
     * add its hash, or 0 for null.
     */
    @Override public int hashCode() {
        int result = 1;
        result = 31 * result + ((requestHead == null) ? 0 : requestHead.hashCode());
        result = 31 * result + ((payToken == null) ? 0 : payToken.hashCode());
        result = 31 * result + ((cardNum == null) ? 0 : cardNum.hashCode());
        result = 31 * result + ((idType == null) ? 0 : idType.hashCode());
        // A null matchType and a matchType of 0 both add 0 here, since Integer 0 hashes to 0, yet
        // equals treats them as different; hashing permits this.
        result = 31 * result + ((matchType == null) ? 0 : matchType.hashCode());
        result = 31 * result + ((payDiscountToken == null) ? 0 : payDiscountToken.hashCode());
        result = 31 * result + ((amount == null) ? 0 : amount.hashCode());
        result = 31 * result + ((flag == null) ? 0 : flag.hashCode());
        result = 31 * result + ((paymentInfoEncryption == null) ? 0 : paymentInfoEncryption.hashCode());
        result = 31 * result + ((selectedInsNum == null) ? 0 : selectedInsNum.hashCode());

        return result;
    }

    /**
     * Includes every value by name, in the same order as equals, cardNum and payToken among them.
     */
    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestHead", requestHead)
                .add("payToken", payToken)
                .add("cardNum", cardNum)
                .add("idType", idType)
                .add("matchType", matchType)
                .add("payDiscountToken", payDiscountToken)
                .add("amount", amount)
                .add("flag", flag)
                .add("paymentInfoEncryption", paymentInfoEncryption)
                .add("selectedInsNum", selectedInsNum)
                .toString();
    }

}
