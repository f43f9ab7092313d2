/*
 * Holds eleven address and contact strings for a billing address, each starting empty; toString
 * lists them all in declaration order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;

/**
 * BillingAddress as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BillingAddress implements Serializable {
    /**
     * Fixed at 1, so adding or removing fields keeps older serialized forms readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializers run only when the object is constructed; Java deserialization skips them, so a
     * field missing from a serialized form comes back null rather than empty.
     */
    public String address = "";
    public String cardBank = "";
    public String cardBankCountry = "";
    public String city = "";
    public String contractPhoneNum = "";
    public String country = "";
    public String email = "";
    public String postNo = "";
    public String province = "";
    public String streetName = "";
    public String streetNumber = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("address", address)
                .add("cardBank", cardBank)
                .add("cardBankCountry", cardBankCountry)
                .add("city", city)
                .add("contractPhoneNum", contractPhoneNum)
                .add("country", country)
                .add("email", email)
                .add("postNo", postNo)
                .add("province", province)
                .add("streetName", streetName)
                .add("streetNumber", streetNumber)
                .toString();
    }
}
