/*
 * Carries the inputs for looking up card details by card number: a pay token, the card number, an
 * identity document type, a match mode, a discount token, an amount, a flag list, an encrypted
 * card condition string and the selected instalment code, next to the requestHead declared in
 * PayHttpBaseRequest. It is a mutable holder with public fields and accessors. matchType alone has
 * a default of 0; every other field starts null. equals, hashCode and toString cover all ten
 * values, requestHead included.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class QueryCardInfoByCardNoRequestType extends PayHttpBaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    public String payToken; // 支付令牌号
    public String cardNum; // 卡号
    public String idType; // 证件类型，[可选值]:1、身份证,2、NA,3、护照,4、军官证,5、学生证,6、回乡证,7、暂住证,8、士兵证
    /**
     * Only the no-argument constructor keeps this default of 0; the full constructor overwrites it
     * with its argument, so passing null there leaves matchType null.
     */
    public Integer matchType = 0; //	匹配类型，[可选值]:0、完全一致,1、模糊匹配,2、忽略大小写不一致匹配
    public String payDiscountToken;
    /**
     * The amount is kept as text, and this class neither parses nor checks its format.
     */
    public String amount;
    public List<String> flag;
    public String paymentInfoEncryption; // 加密的卡条件信息
    public String selectedInsNum; // 选中的分期码

    /**
     * requestHead is inherited from PayHttpBaseRequest; this constructor and the superclass are
     * the only places shown that could fill it, since the class has no setter for it.
     */
    public QueryCardInfoByCardNoRequestType(RequestHead requestHead, String payToken, String cardNum, String idType, Integer matchType,
                                            String payDiscountToken, String amount, List<String> flag,
                                            String paymentInfoEncryption, String selectedInsNum) {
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
     * Fields stay null apart from matchType, which keeps its initializer value of 0.
     */
    public QueryCardInfoByCardNoRequestType() {
    }

    public String getPayToken() {
        return this.payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getCardNum() {
        return this.cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getIdType() {
        return this.idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * Returns an Integer that may be null when it was set that way, so unboxing it into an int
     * throws NullPointerException.
     */
    public Integer getMatchType() {
        return matchType;
    }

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

    /**
     * Returns the live flag list, so changes made through it change this request's equals and
     * hashCode results.
     */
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
     * Rejects null and any object of another runtime class, subclasses included, then requires all
     * ten fields to match under Objects.equals, where two nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryCardInfoByCardNoRequestType other = (QueryCardInfoByCardNoRequestType) obj;
        return
                Objects.equals(requestHead, other.requestHead) &&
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
     * Folds the same ten fields as equals with multiplier 31 and null as 0. Because Integer 0 also
     * hashes to 0, a request with matchType 0 and one with matchType null get the same hash but
     * are not equal; with every other field null, both hash to 31^10 wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (requestHead == null ? 0 : requestHead.hashCode());
        result = 31 * result + (payToken == null ? 0 : payToken.hashCode());
        result = 31 * result + (cardNum == null ? 0 : cardNum.hashCode());
        result = 31 * result + (idType == null ? 0 : idType.hashCode());
        result = 31 * result + (matchType == null ? 0 : matchType.hashCode());
        result = 31 * result + (payDiscountToken == null ? 0 : payDiscountToken.hashCode());
        result = 31 * result + (amount == null ? 0 : amount.hashCode());
        result = 31 * result + (flag == null ? 0 : flag.hashCode());
        result = 31 * result + (paymentInfoEncryption == null ? 0 : paymentInfoEncryption.hashCode());
        result = 31 * result + (selectedInsNum == null ? 0 : selectedInsNum.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The printed form includes cardNum and payToken next to the other fields, so anything
        // that logs this object records those values as far as the helper prints them.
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
