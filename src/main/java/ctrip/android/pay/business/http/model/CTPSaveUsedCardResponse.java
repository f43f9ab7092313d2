/*
 * Response to the save-used-card call, holding the inherited head plus a result code and message.
 * Value equality, hashing and toString all use these three fields.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CTPSaveUsedCardResponse extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * resultCode
     */
    public Integer resultCode;
    /**
     * resultMessage
     */
    public String resultMessage;

    public CTPSaveUsedCardResponse(ResponseHead head, Integer resultCode, String resultMessage) {
        // Writes the head field inherited from PayHttpBaseResponse.
        this.head = head;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public CTPSaveUsedCardResponse() {
    }

    @Override
    public ResponseHead getHead() {
        return this.head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        CTPSaveUsedCardResponse other = (CTPSaveUsedCardResponse)obj;
        // resultCode is a boxed Integer compared with Objects.equals, so a null code equals only
        // another null.
        return Objects.equals(head, other.head)
            && Objects.equals(resultCode, other.resultCode)
            && Objects.equals(resultMessage, other.resultMessage);
    }

    @Override
    public int hashCode() {
        // With all three fields null the hash is ((31 * 31) * 31) = 29791. Non-null fields add
        // their own hash at each step.
        return (((((31 + (head == null ? 0 : head.hashCode())) * 31)
                    + (resultCode == null ? 0 : resultCode.hashCode())) * 31)
                    + (resultMessage == null ? 0 : resultMessage.hashCode()));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("head", head)
            .add("resultCode", resultCode)
            .add("resultMessage", resultMessage)
            .toString();
    }
}
