package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * QRCardInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class QRCardInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String cardRecordID = "";
    public String cardInfoId = "";
    /** Bank code (the card logo) and the card's display name in the scan-to-pay card list. */
    public String bankCode = "";
    public String cardName = "";
    /** The verify phone of the card and the bank line shown for it on the scan-to-pay page. */
    public String mobile = "";
    public String bankItemInfo = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cardRecordID", cardRecordID)
                .add("cardInfoId", cardInfoId)
                .add("bankCode", bankCode)
                .add("cardName", cardName)
                .toString();
    }
}
