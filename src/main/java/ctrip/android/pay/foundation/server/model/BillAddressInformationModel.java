/*
 * Collects a cardholder's billing address, contact details and identity document. The strings
 * start empty and idCardModel starts null. toString prints all thirteen fields as they are.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BillAddressInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BillAddressInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String address = "";
    public String cardBank = "";
    public String cardBankCountry = "";
    public String cardHolder = "";
    public String city = "";
    public String contractPhoneNum = "";
    public String country = "";
    public String email = "";
    /**
     * The only field without a default. toString hands it to the helper whether it is set or null.
     */
    public IDCardChildModel idCardModel;
    public String idCardNo = "";
    /**
     * Kept as a string here, while idCardModel carries the structured form. Nothing in this class
     * keeps the two in step.
     */
    public String idCardType = "";
    public String postNo = "";
    public String province = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("address", address)
                .add("cardBank", cardBank)
                .add("cardBankCountry", cardBankCountry)
                .add("cardHolder", cardHolder)
                .add("city", city)
                .add("contractPhoneNum", contractPhoneNum)
                .add("country", country)
                .add("email", email)
                .add("idCardModel", idCardModel)
                .add("idCardNo", idCardNo)
                .add("idCardType", idCardType)
                .add("postNo", postNo)
                .add("province", province)
                .toString();
    }
}
