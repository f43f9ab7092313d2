/*
 * Groups a card's data for payment requests into a cardInfoId, an encCardInfo string and a
 * BillingAddress. It is a plain holder with no checks, so any field may be null. Equality, hashing
 * and toString all cover exactly these three fields in the same order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CardElementInfo implements Serializable {

    /**
     * Fixed at 1. billingAddress must itself be serializable whenever it is non-null.
     */
    private static final long serialVersionUID = 1L;

    public String          cardInfoId;
    /**
     * Held as an opaque string that nothing here decodes, and toString prints it unchanged.
     */
    public String          encCardInfo;
    public BillingAddress  billingAddress;

    /**
     * Stores all three references as given. billingAddress is shared, not copied.
     */
    public CardElementInfo(String cardInfoId, String encCardInfo, BillingAddress billingAddress) {
        this.cardInfoId = cardInfoId;
        this.encCardInfo = encCardInfo;
        this.billingAddress = billingAddress;
    }

    public CardElementInfo() {

    }

    public String getCardInfoId() {
        return cardInfoId;
    }

    public void setCardInfoId(String cardInfoId) {
        this.cardInfoId = cardInfoId;
    }

    public String getEncCardInfo() {
        return encCardInfo;
    }

    public void setEncCardInfo(String encCardInfo) {
        this.encCardInfo = encCardInfo;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null before getClass runs, which would otherwise throw.
        if(o == null) return false;
        // Exact class match, so subclasses never compare equal to this type.
        if(this.getClass() != o.getClass()) return false;
        CardElementInfo other = (CardElementInfo) o;

        return Objects.equals(this.cardInfoId, other.cardInfoId) &&
            Objects.equals(this.encCardInfo, other.encCardInfo) &&
            Objects.equals(this.billingAddress, other.billingAddress);
    }

    @Override
    public int hashCode() {
        // Null fields add 0, so an all-null instance hashes to 31^3 = 29791. A non-null
        // billingAddress adds its own hash as the last term.
        int result = 1;
        result = 31 * result + ((cardInfoId == null) ? 0 : cardInfoId.hashCode());
        result = 31 * result + ((encCardInfo == null) ? 0 : encCardInfo.hashCode());
        result = 31 * result + ((billingAddress == null) ? 0 : billingAddress.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all three fields in declaration order, nested address included.
        return MoreObjects.toStringHelper(this)
            .add("cardInfoId", cardInfoId)
            .add("encCardInfo", encCardInfo)
            .add("billingAddress", billingAddress)
            .toString();
    }
}
