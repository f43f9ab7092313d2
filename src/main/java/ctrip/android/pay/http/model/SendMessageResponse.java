/*
 * Holds the reply to a message-sending call: a verification request id, a status code, a list of
 * discount entries, a disabled-discount display text and a phone number, plus the response head
 * inherited from PayHttpBaseResponse. An instance is filled either all at once by the full
 * constructor or field by field through the empty constructor and the setters, and nothing here
 * checks or derives a value. equals, hashCode and toString all walk the same six fields in the
 * same order, head first, so replies whose fields match compare equal and hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SendMessageResponse extends PayHttpBaseResponse implements Serializable {
    /**
     * Fixed serial version; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public String verifyRequestId;
    public Integer vCodeStatus;
    public List<PayDiscountInfo> discountInfos;
    public String discountDisabledDisplay;
    public String sendPhone;

    /**
     * Writes head into the field inherited from the base class; the list is stored by reference,
     * so later changes to the caller's list show up in this object and in its hash.
     */
    public SendMessageResponse(ResponseHead head, String verifyRequestId, Integer vCodeStatus, List<PayDiscountInfo> discountInfos, String discountDisabledDisplay, String sendPhone) {
        this.head = head;
        this.verifyRequestId = verifyRequestId;
        this.vCodeStatus = vCodeStatus;
        this.discountInfos = discountInfos;
        this.discountDisabledDisplay = discountDisabledDisplay;
        this.sendPhone = sendPhone;
    }

    /**
     * Leaves every field null, so callers must set at least the fields they read.
     */
    public SendMessageResponse() {
    }

    /**
     * These overrides read and write the inherited head field directly; no copy or null check is
     * made.
     */
    @Override
    public ResponseHead getHead() {
        return this.head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public String getVerifyRequestId() {
        return this.verifyRequestId;
    }

    public void setVerifyRequestId(String verifyRequestId) {
        this.verifyRequestId = verifyRequestId;
    }

    public Integer getVCodeStatus() {
        return vCodeStatus;
    }

    public void setVCodeStatus(Integer vCodeStatus) {
        this.vCodeStatus = vCodeStatus;
    }

    public List<PayDiscountInfo> getDiscountInfos() {
        return this.discountInfos;
    }

    public void setDiscountInfos(List<PayDiscountInfo> discountInfos) {
        this.discountInfos = discountInfos;
    }

    public String getDiscountDisabledDisplay() {
        return this.discountDisabledDisplay;
    }

    public void setDiscountDisabledDisplay(String discountDisabledDisplay) {
        this.discountDisabledDisplay = discountDisabledDisplay;
    }

    public String getSendPhone() {
        return this.sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain
     * SendMessageResponse; Objects.equals treats two nulls as a match, and discountInfos is
     * compared through List.equals, element by element and in order.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        SendMessageResponse that = (SendMessageResponse) obj;
        return Objects.equals(this.head, that.head)
                && Objects.equals(this.verifyRequestId, that.verifyRequestId)
                && Objects.equals(this.vCodeStatus, that.vCodeStatus)
                && Objects.equals(this.discountInfos, that.discountInfos)
                && Objects.equals(this.discountDisabledDisplay, that.discountDisabledDisplay)
                && Objects.equals(this.sendPhone, that.sendPhone);
    }

    @Override
    public int hashCode() {
        // Seeding with 1 and multiplying by 31 before each field makes field order matter; a null
        // field adds 0, so a reply with all six fields null hashes to 31^6 = 887503681.
        int result = 1;
        result = 31 * result + (head == null ? 0 : head.hashCode());
        result = 31 * result + (verifyRequestId == null ? 0 : verifyRequestId.hashCode());
        result = 31 * result + (vCodeStatus == null ? 0 : vCodeStatus.hashCode());
        result = 31 * result + (discountInfos == null ? 0 : discountInfos.hashCode());
        result = 31 * result + (discountDisabledDisplay == null ? 0 : discountDisabledDisplay.hashCode());
        result = 31 * result + (sendPhone == null ? 0 : sendPhone.hashCode());
        return result;
    }

    public String toString() {
        // Lists the same six fields, in the same order, as equals and hashCode.
        return MoreObjects.toStringHelper(this).add("head", head)
                .add("verifyRequestId", verifyRequestId).add("vCodeStatus", vCodeStatus)
                .add("discountInfos", discountInfos)
                .add("discountDisabledDisplay", discountDisabledDisplay)
                .add("sendPhone", sendPhone).toString();
    }
}
