/*
 * Response to the wallet card binding request: the inherited head plus a result code, a message
 * explaining the result and the URL for the bind step. It is filled either through the
 * four-argument constructor, or by the no-arg constructor followed by setters or direct field
 * writes. equals, hashCode and toString each cover the same four fields in the same order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ApplyWalletBindCardResponseType extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Has no initializer, so like the other result fields it is null until the constructor or a
     * setter writes it; code reading it must allow for null.
     */
    public String resultCode;
    /**
     * 操作结果说明
     */
    public String resultMessage;
    /**
     * 绑卡地址
     */
    public String walletBindUrl;


    /**
     * Stores each argument as given, including null, and writes head to the field inherited from
     * the base response.
     */
    public ApplyWalletBindCardResponseType(ResponseHead head, String resultCode, String resultMessage, String walletBindUrl) {
        this.head = head;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.walletBindUrl = walletBindUrl;
    }

    public ApplyWalletBindCardResponseType() {
    }

    /**
     * Gets the head.
     *
     * @return {@link ResponseHead}
     */
    @Override
    public ResponseHead getHead() {
        return this.head;
    }

    /**
     * Sets the head.
     *
     * @param head the head.
     */
    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    /**
     * Gets the resultCode.
     *
     * @return {@link String}
     */
    public String getResultCode() {
        return this.resultCode;
    }

    /**
     * Sets the resultCode.
     *
     * @param resultCode the resultCode.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Gets the resultMessage.
     *
     * @return {@link String}
     */
    public String getResultMessage() {
        return this.resultMessage;
    }

    /**
     * Sets the resultMessage.
     *
     * @param resultMessage the resultMessage.
     */
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Gets the walletBindUrl.
     *
     * @return {@link String}
     */
    public String getWalletBindUrl() {
        return this.walletBindUrl;
    }

    /**
     * Sets the walletBindUrl.
     *
     * @param walletBindUrl the walletBindUrl.
     */
    public void setWalletBindUrl(String walletBindUrl) {
        this.walletBindUrl = walletBindUrl;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object == null) {
            return equal;
        }
        // Exact runtime class comparison, so a subclass instance never equals one of this class.
        if (this.getClass() != object.getClass()) {
            return equal;
        }
        ApplyWalletBindCardResponseType target = (ApplyWalletBindCardResponseType) object;
        // Null-safe comparison of all four fields; two responses with every field null are equal.
        equal = Objects.equals(this.head, target.head)
                && Objects.equals(this.resultCode, target.resultCode)
                && Objects.equals(this.resultMessage, target.resultMessage)
                && Objects.equals(this.walletBindUrl, target.walletBindUrl);
        return equal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With every field null, each step multiplies by 31 and adds 0, giving 1 → 31 → 961 →
        // 29791 → 923521. Any non-null field changes that value through its own hashCode.
        result = prime * result + ((null == head) ? 0 : head.hashCode());
        result = prime * result + ((null == resultCode) ? 0 : resultCode.hashCode());
        result = prime * result + ((null == resultMessage) ? 0 : resultMessage.hashCode());
        result = prime * result + ((null == walletBindUrl) ? 0 : walletBindUrl.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Field names are written out in the same order that equals and hashCode use them.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .add("walletBindUrl", walletBindUrl)
                .toString();
    }
}
