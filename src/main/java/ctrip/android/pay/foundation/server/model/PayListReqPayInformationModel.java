package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PayListReqPayInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayListReqPayInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer payBitMap = 0;
    public Integer payType = 0;
    public Integer payee = 0;
    public String requestID = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payBitMap", payBitMap)
                .add("payType", payType)
                .add("payee", payee)
                .add("requestID", requestID)
                .toString();
    }
}
