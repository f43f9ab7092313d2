/*
 * Carries full card details (bank, binding, brand, holder, number, verify code, expiry, ID type
 * and number, currency, payment way, card info ID) plus a nested PointInformationModel, with a
 * toString that hides the personal data.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * SendMsgCardInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SendMsgCardInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String bankcode = "";
    public String bankName = "";
    public String bindId = "";
    public String brandId = "";
    public String brandType = "";
    public String cardHolder = "";
    public String cardNo = "";
    public Integer cardTypeID = 0;
    public String cardVerifyNo = "";
    public String channelId = "";
    public String currency = "";
    public String expiryDate = "";
    public String idNumber = "";
    public String idType = "";
    public int payProperty = 0;
    public String paymentWayID = "";
    /**
     * pointInfo starts as a fresh PointInformationModel, and toString prints it through that
     * model's own toString.
     */
    public PointInformationModel pointInfo = new PointInformationModel();
    public String sCardInfoId = "";

    @Override
    public String toString() {
        // Holder, card number, verify code, expiry date and ID number always print as three
        // asterisks whatever their value, even when empty; bankName is left out of the output.
        return MoreObjects.toStringHelper(this)
                .add("bankcode", bankcode)
                .add("bindId", bindId)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("cardHolder", "***")
                .add("cardNo", "***")
                .add("cardTypeID", cardTypeID)
                .add("cardVerifyNo", "***")
                .add("channelId", channelId)
                .add("currency", currency)
                .add("expiryDate", "***")
                .add("idNumber", "***")
                .add("idType", idType)
                .add("payProperty", payProperty)
                .add("paymentWayID", paymentWayID)
                .add("pointInfo", pointInfo)
                .add("sCardInfoId", sCardInfoId)
                .toString();
    }
}
