/*
 * Response model that pairs the inherited response head with one text field for a bank phone
 * notice. Unlike the request model, equality, hashing and toString include the head as well as the
 * text.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CallBankPhoneResponseType extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 通知弹框，标题+内容，未获取默认文案
     */
    public String bankPhoneInfo;


    public CallBankPhoneResponseType(ResponseHead head, String bankPhoneInfo) {
        // head is the field inherited from PayHttpBaseResponse, and getHead and setHead below read
        // and write it directly.
        this.head = head;
        this.bankPhoneInfo = bankPhoneInfo;
    }

    public CallBankPhoneResponseType() {
    }

    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public String getBankPhoneInfo() {
        return bankPhoneInfo;
    }

    public void setBankPhoneInfo(String bankPhoneInfo) {
        this.bankPhoneInfo = bankPhoneInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        CallBankPhoneResponseType other = (CallBankPhoneResponseType) obj;
        // Objects.equals treats two nulls as equal, so a response with no head and no text equals
        // another one that is equally empty.
        return (Objects.equals(head, other.head) &&
                Objects.equals(bankPhoneInfo, other.bankPhoneInfo));
    }

    @Override
    public int hashCode() {
        // Follows equals field by field; for example, with head and bankPhoneInfo both null the
        // result is 31 * 31 = 961.
        int hashCode = 31 + (head == null ? 0 : head.hashCode());
        hashCode = 31 * hashCode + (bankPhoneInfo == null ? 0 : bankPhoneInfo.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("bankPhoneInfo",bankPhoneInfo)
                .toString();
    }
}
