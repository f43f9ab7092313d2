/*
 * Carries a wallet payment entry: the amount as a string, brand, channel, payment way, charge mode
 * and password, with a toString that hides the password.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * WalletPayInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class WalletPayInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String amount = "";
    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    public Integer chargeMode = 0;
    public String password = "";
    public String paymentWayID = "";

    @Override
    public String toString() {
        // A null password prints as null and any other value, the empty string included, as three
        // asterisks, unlike PayTicketInformationModel, which shows an empty password as it is.
        return MoreObjects.toStringHelper(this)
                .add("amount", amount)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("password", password == null ? null : "***")
                .add("paymentWayID", paymentWayID)
                .toString();
    }
}
