/*
 * Describes a card's installment offer: bank and brand, card and collection ids, amount bounds,
 * status, attributes and display texts. Every field starts non-null, as an empty string, zero, a
 * fresh PriceType or an empty list. toString prints all fourteen fields.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * CardInstallmentModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardInstallmentModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so it can be iterated or added to without a null check.
     */
    public ArrayList<String> attachAttributes = new ArrayList<>();
    public String bankCode = "";
    public String bankName = "";
    public String brandId = "";
    public String cardInfoId = "";
    public Integer category = 0;
    public String collectionId = "";
    public String desc = "";
    /**
     * maxAmount and minAmount are separate PriceType objects. Nothing here checks that the minimum
     * does not exceed the maximum.
     */
    public PriceType maxAmount = new PriceType();
    public PriceType minAmount = new PriceType();
    /** "2": the card can pay in installments, "1": it cannot (maintenance). */
    public String status = "";
    /**
     * A single string, not a list. Any splitting into separate ids is left to whoever reads it.
     */
    public String supportCardInfoIds = "";
    public String switchTxt = "";
    public String title = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("attachAttributes", attachAttributes)
                .add("bankCode", bankCode)
                .add("bankName", bankName)
                .add("brandId", brandId)
                .add("cardInfoId", cardInfoId)
                .add("category", category)
                .add("collectionId", collectionId)
                .add("desc", desc)
                .add("maxAmount", maxAmount)
                .add("minAmount", minAmount)
                .add("status", status)
                .add("supportCardInfoIds", supportCardInfoIds)
                .add("switchTxt", switchTxt)
                .add("title", title)
                .toString();
    }
}
