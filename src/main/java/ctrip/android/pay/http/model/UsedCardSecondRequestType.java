/*
 * Serializable request holder that extends PayHttpBaseRequest and adds a pay token, a card info
 * object and four strings on top of the inherited requestHead. The all-arguments constructor
 * writes the inherited requestHead directly before the local fields. The head accessors override
 * the base versions and work on that inherited field. equals, hashCode and toString cover
 * requestHead and all six local fields, so two requests with different heads never compare equal.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class UsedCardSecondRequestType extends PayHttpBaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String payToken;

    /**
     * Fully qualified so it resolves to the secondroute package's CardInfo; equality of the whole
     * request relies on that class's equals and hashCode.
     */
    public ctrip.android.pay.http.model.secondroute.CardInfo cardInfo;

    public String paymentInfoEncryption;

    public String selectedInsNum;

    /**
     * Text, not a number, so "5" and "5.0" make unequal requests.
     */
    public String amount;

    public String paymentWayToken;

    /**
     * Positional parameters, five of them String, so swapped strings compile silently; none is
     * checked.
     */
    public UsedCardSecondRequestType(RequestHead requestHead, String payToken,
                                     ctrip.android.pay.http.model.secondroute.CardInfo cardInfo, String paymentInfoEncryption,
                                     String selectedInsNum, String amount, String paymentWayToken) {
        // requestHead is not declared in this class and comes from PayHttpBaseRequest, so it must
        // remain accessible there for this assignment to compile.
        this.requestHead = requestHead;

        this.payToken = payToken;

        this.cardInfo = cardInfo;

        this.paymentInfoEncryption = paymentInfoEncryption;

        this.selectedInsNum = selectedInsNum;

        this.amount = amount;

        this.paymentWayToken = paymentWayToken;
    }

    /**
     * All fields, including the inherited requestHead, stay at whatever default they get until
     * set.
     */
    public UsedCardSecondRequestType() {

    }

    /**
     * Returns the inherited field unchanged, marked as an override of the base accessor.
     */
    @Override
    public RequestHead getRequestHead() {
        return requestHead;
    }

    @Override
    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public ctrip.android.pay.http.model.secondroute.CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(ctrip.android.pay.http.model.secondroute.CardInfo cardInfo) {
        this.cardInfo = cardInfo;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentWayToken() {
        return paymentWayToken;
    }

    public void setPaymentWayToken(String paymentWayToken) {
        this.paymentWayToken = paymentWayToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class match, so a subclass instance with identical values still compares unequal.
        if (getClass() != obj.getClass()) return false;
        boolean result = false;
        UsedCardSecondRequestType item = (UsedCardSecondRequestType) obj;
        // Compares the inherited requestHead first, then the six local fields, with nulls equal
        // only to nulls.
        result = Objects.equals(requestHead, item.requestHead) &&
                Objects.equals(payToken, item.payToken) &&
                Objects.equals(cardInfo, item.cardInfo) &&
                Objects.equals(paymentInfoEncryption, item.paymentInfoEncryption) &&
                Objects.equals(selectedInsNum, item.selectedInsNum) &&
                Objects.equals(amount, item.amount) &&
                Objects.equals(paymentWayToken, item.paymentWayToken);

        return result;
    }

    @Override
    public int hashCode() {
        // Folds requestHead then each local field as hash * 31 + fieldHash, null as 0, in the same
        // order as equals and with int overflow wrapping.
        int hashCode = 1;

        hashCode = hashCode * 31 + (requestHead == null ? 0 : requestHead.hashCode());
        hashCode = hashCode * 31 + (payToken == null ? 0 : payToken.hashCode());
        hashCode = hashCode * 31 + (cardInfo == null ? 0 : cardInfo.hashCode());
        hashCode = hashCode * 31 + (paymentInfoEncryption == null ? 0 : paymentInfoEncryption.hashCode());
        hashCode = hashCode * 31 + (selectedInsNum == null ? 0 : selectedInsNum.hashCode());
        hashCode = hashCode * 31 + (amount == null ? 0 : amount.hashCode());
        hashCode = hashCode * 31 + (paymentWayToken == null ? 0 : paymentWayToken.hashCode());

        return hashCode;
    }

    @Override
    public String toString() {
        // Prints the inherited requestHead alongside the local fields, each under its field name.
        return MoreObjects.toStringHelper(this)
                .add("requestHead", requestHead)
                .add("payToken", payToken)
                .add("cardInfo", cardInfo)
                .add("paymentInfoEncryption", paymentInfoEncryption)
                .add("selectedInsNum", selectedInsNum)
                .add("amount", amount)
                .add("paymentWayToken", paymentWayToken)
                .toString();
    }
}
