package ctrip.android.pay.business.auth.model;

import java.io.Serializable;

/**
 * A traveller or account holder as the order info carries it (payExtend.myAccountinfo and
 * travelerList) and the real-name dialog lists it: name and ID card.
 */
public class AccountInfo implements Serializable {
    public String name = "";
    public String idCardNumber = "";
    public Integer idCardType = 0;
}
