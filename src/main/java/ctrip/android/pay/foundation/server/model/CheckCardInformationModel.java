/*
 * Holds a card's details sent for checking. Strings start empty, numbers start at zero and
 * cardTypeCategory starts null. toString prints every field but passes cVV2, cardNumber,
 * iDCardNumber and verifyCode through mask. cardNumFirstAndLast and last4Code are printed as they
 * are.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CheckCardInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CheckCardInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String cVV2 = "";
    public String cardHolder = "";
    /**
     * A boxed Long starting at 0L. A null set by a parser prints as null but throws if unboxed.
     */
    public Long cardNoRefID = 0L;
    public String cardNumFirstAndLast = "";
    public String cardNumber = "";
    /**
     * Has no default, so it stays null until set.
     */
    public PaymentCardTypeCategoryEnum cardTypeCategory;
    public Integer cardTypeID = 0;
    public String cardTypeMain = "";
    public String expireDate = "";
    public String iDCardNumber = "";
    public Integer iDCardType = 0;
    public String last4Code = "";
    public String mobilephone = "";
    public String referenceID = "";
    public String sCardInfoId = "";
    public String verifyCode = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cVV2", mask(cVV2))
                .add("cardHolder", cardHolder)
                .add("cardNoRefID", cardNoRefID)
                .add("cardNumFirstAndLast", cardNumFirstAndLast)
                .add("cardNumber", mask(cardNumber))
                .add("cardTypeCategory", cardTypeCategory)
                .add("cardTypeID", cardTypeID)
                .add("cardTypeMain", cardTypeMain)
                .add("expireDate", expireDate)
                .add("iDCardNumber", mask(iDCardNumber))
                .add("iDCardType", iDCardType)
                .add("last4Code", last4Code)
                .add("mobilephone", mobilephone)
                .add("referenceID", referenceID)
                .add("sCardInfoId", sCardInfoId)
                .add("verifyCode", mask(verifyCode))
                .toString();
    }

    /**
     * Null and empty values come back unchanged, and anything else comes back as "***". For
     * example, "123" gives "***" and "" gives "", so the text shows whether a value was present
     * without showing the value.
     */
    private static String mask(String value) {
        return value == null || value.isEmpty() ? value : "***";
    }
}
