/*
 * Records a selected pay type: bank code, brand, card status bit map, card type, payment way, and
 * a card info ID kept both as the string sCardInfoId and as the Integer cardInfoId.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * SelectPayTypeInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SelectPayTypeInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String bankCode = "";
    public String brandId = "";
    public Integer cardStatusBitMap = 0;
    public Integer cardTypeID = 0;
    public String paymentWayID = "";
    public String sCardInfoId = "";
    public Integer cardInfoId = 0;

    @Override
    public String toString() {
        // toString lists six fields; the Integer cardInfoId is not among them, so only sCardInfoId
        // shows in the output.
        return MoreObjects.toStringHelper(this)
                .add("bankCode", bankCode)
                .add("brandId", brandId)
                .add("cardStatusBitMap", cardStatusBitMap)
                .add("cardTypeID", cardTypeID)
                .add("paymentWayID", paymentWayID)
                .add("sCardInfoId", sCardInfoId)
                .toString();
    }
}
