/*
 * Describes one bound card or payment account: its bank, brand, channel, number, balance and
 * limit, plus ids and flags. It can be copied with clone and printed with toString. In that text
 * the card number is hidden and several later fields are left out.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * BindCardInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BindCardInformationModel extends CtripBusinessBean implements Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * balance and limitAmount each get their own PriceType, so a fresh object never holds null
     * amounts.
     */
    public PriceType balance = new PriceType();
    public String bankcode = "";
    public String bindCardID = "";
    public String brandID = "";
    public String brandType = "";
    public String cardBankID = "";
    public String cardBankName = "";
    public Integer cardBitmap = 0;
    public String cardNumber = "";
    public Integer cardType = 0;
    public String channelID = "";
    public String last4Code = "";
    public PriceType limitAmount = new PriceType();
    public String paymentWayID = "";
    public String sCardInfoId = "";
    public Boolean supportCycleDeduct = false;
    public String supportedDiscountKeys = "";
    public Integer cardInfoId = 0;
    public Integer cardPolicySubBitMap = 0;
    /**
     * A primitive long, unlike the boxed ids around it, so it reads 0 when unset and can never be
     * null.
     */
    public long cardNoRefID = 0;
    public String collectionId = "";
    public String iDCardTypeList = "";
    public String mobilephone = "";
    /** Hidden cards show only on the all-cards page. */
    public boolean hide = false;

    /**
     * Uses super.clone(). Because the class implements Cloneable, CloneNotSupportedException is
     * not expected, and it is rethrown unchecked so callers need no try block. If the copy is made
     * field by field, as Object.clone does, balance and limitAmount are shared with the original,
     * so changing an amount on one changes it on both.
     */
    @Override
    public BindCardInformationModel clone() {
        try {
            return (BindCardInformationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // The card number shows as *** when it is non-empty. cardInfoId, cardPolicySubBitMap,
        // cardNoRefID, collectionId, iDCardTypeList, mobilephone and hide are not passed to the
        // helper and do not appear.
        return MoreObjects.toStringHelper(this)
                .add("balance", balance)
                .add("bankcode", bankcode)
                .add("bindCardID", bindCardID)
                .add("brandID", brandID)
                .add("brandType", brandType)
                .add("cardBankID", cardBankID)
                .add("cardBankName", cardBankName)
                .add("cardBitmap", cardBitmap)
                .add("cardNumber", cardNumber == null || cardNumber.isEmpty() ? cardNumber : "***")
                .add("cardType", cardType)
                .add("channelID", channelID)
                .add("last4Code", last4Code)
                .add("limitAmount", limitAmount)
                .add("paymentWayID", paymentWayID)
                .add("sCardInfoId", sCardInfoId)
                .add("supportCycleDeduct", supportCycleDeduct)
                .add("supportedDiscountKeys", supportedDiscountKeys)
                .toString();
    }
}
