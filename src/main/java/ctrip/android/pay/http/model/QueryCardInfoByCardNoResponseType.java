/*
 * Holds a card lookup result: a result code and messages, a display payway, a bank card list,
 * discount, point and service charge details, an agreement title and an encrypted payment string,
 * plus a head inherited from PayHttpBaseResponse. Fields are public and also have plain getter and
 * setter pairs. equals, hashCode and toString all walk the same eleven values with head first, so
 * a new field must be added to all three to keep equality and hashing consistent.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.DisplayPayway;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Instances are mutable holders with no validation, and any field may be null; equals and hashCode
 * both tolerate null in every field.
 */
public class QueryCardInfoByCardNoResponseType extends PayHttpBaseResponse implements Serializable {
    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Public fields can be written directly, bypassing the setters; the setters add no checks, so
     * both routes have the same effect.
     */
    public String resultCode;
    public String resultMessage;
    public List<KeyValueItem> resultMessageList;
    public DisplayPayway displayPayway;
    public List<BankCardInfo> creditCardList;
    public String ctripQuickPayAgreementTitle;
    public List<PayDiscountInfo> discountInfoList;
    public String pointText;
    public List<ServiceChargeInfo> serviceChargeInfoList;
    public String paymentInfoEncryption;

    /**
     * Assigns each argument as is, including head, which is a field inherited from the base class;
     * lists are stored by reference, so later changes to a caller's list show up here.
     */
    public QueryCardInfoByCardNoResponseType(ResponseHead head, String resultCode, String resultMessage, List<KeyValueItem> resultMessageList, DisplayPayway displayPayway, List<BankCardInfo> creditCardList, String ctripQuickPayAgreementTitle, List<PayDiscountInfo> discountInfoList, String pointText, List<ServiceChargeInfo> serviceChargeInfoList, String paymentInfoEncryption) {
        this.head = head;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.resultMessageList = resultMessageList;
        this.displayPayway = displayPayway;
        this.creditCardList = creditCardList;
        this.ctripQuickPayAgreementTitle = ctripQuickPayAgreementTitle;
        this.discountInfoList = discountInfoList;
        this.pointText = pointText;
        this.serviceChargeInfoList = serviceChargeInfoList;
        this.paymentInfoEncryption = paymentInfoEncryption;
    }

    /**
     * Leaves every field declared here null; head holds whatever the base constructor gives it.
     */
    public QueryCardInfoByCardNoResponseType() {
        super();
    }

    /**
     * Returns the inherited head field, the same one the full constructor and setHead write.
     */
    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public List<KeyValueItem> getResultMessageList() {
        return resultMessageList;
    }

    public void setResultMessageList(List<KeyValueItem> resultMessageList) {
        this.resultMessageList = resultMessageList;
    }

    public DisplayPayway getDisplayPayway() {
        return displayPayway;
    }

    public void setDisplayPayway(DisplayPayway displayPayway) {
        this.displayPayway = displayPayway;
    }

    public List<BankCardInfo> getCreditCardList() {
        return creditCardList;
    }

    public void setCreditCardList(List<BankCardInfo> creditCardList) {
        this.creditCardList = creditCardList;
    }

    public String getCtripQuickPayAgreementTitle() {
        return ctripQuickPayAgreementTitle;
    }

    public void setCtripQuickPayAgreementTitle(String ctripQuickPayAgreementTitle) {
        this.ctripQuickPayAgreementTitle = ctripQuickPayAgreementTitle;
    }

    public List<PayDiscountInfo> getDiscountInfoList() {
        return discountInfoList;
    }

    public void setDiscountInfoList(List<PayDiscountInfo> discountInfoList) {
        this.discountInfoList = discountInfoList;
    }

    public String getPointText() {
        return pointText;
    }

    public void setPointText(String pointText) {
        this.pointText = pointText;
    }

    public List<ServiceChargeInfo> getServiceChargeInfoList() {
        return serviceChargeInfoList;
    }

    public void setServiceChargeInfoList(List<ServiceChargeInfo> serviceChargeInfoList) {
        this.serviceChargeInfoList = serviceChargeInfoList;
    }

    public String getPaymentInfoEncryption() {
        return paymentInfoEncryption;
    }

    public void setPaymentInfoEncryption(String paymentInfoEncryption) {
        this.paymentInfoEncryption = paymentInfoEncryption;
    }

    /**
     * There is no identity shortcut. A null, or an object whose runtime class differs (a subclass
     * included), gives false; otherwise all eleven values are compared with Objects.equals, so two
     * nulls match and lists match only with equal elements in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryCardInfoByCardNoResponseType o = (QueryCardInfoByCardNoResponseType) obj;
        return Objects.equals(this.head, o.head)
                && Objects.equals(this.resultCode, o.resultCode)
                && Objects.equals(this.resultMessage, o.resultMessage)
                && Objects.equals(this.resultMessageList, o.resultMessageList)
                && Objects.equals(this.displayPayway, o.displayPayway)
                && Objects.equals(this.creditCardList, o.creditCardList)
                && Objects.equals(this.ctripQuickPayAgreementTitle, o.ctripQuickPayAgreementTitle)
                && Objects.equals(this.discountInfoList, o.discountInfoList)
                && Objects.equals(this.pointText, o.pointText)
                && Objects.equals(this.serviceChargeInfoList, o.serviceChargeInfoList)
                && Objects.equals(this.paymentInfoEncryption, o.paymentInfoEncryption);
    }

    /**
     * Folds the fields in the same order as equals using the 31 multiplier, with each null adding
     * 0, and int overflow simply wraps. Example: with only resultCode set, hash h, head starts the
     * sum at 31, then 31*31 + h, then nine more multiplications give 31^11 + h*31^9, wrapped.
     */
    @Override
    public int hashCode() {
        int hashCode = 31 + (head == null ? 0 : head.hashCode());
        hashCode = 31 * hashCode + (resultCode == null ? 0 : resultCode.hashCode());
        hashCode = 31 * hashCode + (resultMessage == null ? 0 : resultMessage.hashCode());
        hashCode = 31 * hashCode + (resultMessageList == null ? 0 : resultMessageList.hashCode());
        hashCode = 31 * hashCode + (displayPayway == null ? 0 : displayPayway.hashCode());
        hashCode = 31 * hashCode + (creditCardList == null ? 0 : creditCardList.hashCode());
        hashCode = 31 * hashCode + (ctripQuickPayAgreementTitle == null ? 0 : ctripQuickPayAgreementTitle.hashCode());
        hashCode = 31 * hashCode + (discountInfoList == null ? 0 : discountInfoList.hashCode());
        hashCode = 31 * hashCode + (pointText == null ? 0 : pointText.hashCode());
        hashCode = 31 * hashCode + (serviceChargeInfoList == null ? 0 : serviceChargeInfoList.hashCode());
        hashCode = 31 * hashCode + (paymentInfoEncryption == null ? 0 : paymentInfoEncryption.hashCode());
        return hashCode;
    }

    /**
     * Hands every field to the helper under its own name in declaration order, head first, so the
     * card list and the encrypted payment string appear in the output as well.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .add("resultMessageList", resultMessageList)
                .add("displayPayway", displayPayway)
                .add("creditCardList", creditCardList)
                .add("ctripQuickPayAgreementTitle", ctripQuickPayAgreementTitle)
                .add("discountInfoList", discountInfoList)
                .add("pointText", pointText)
                .add("serviceChargeInfoList", serviceChargeInfoList)
                .add("paymentInfoEncryption", paymentInfoEncryption)
                .toString();
    }
}
