package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PayListSearchResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayListSearchResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /** Bit 0 set: the payment was asked for as a front (preset) payment. */
    public Integer preStatus = 0;
    public String dataVersion = "";
    public String extend = "";
    public String mappingServiceCode = "";
    public String phone = "";
    public PaymentListSearchResponse responseInfo101Model = new PaymentListSearchResponse();
    public Integer resultCode = 0;
    public String resultMessage = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dataVersion", dataVersion)
                .add("extend", extend)
                .add("mappingServiceCode", mappingServiceCode)
                .add("phone", phone)
                .add("responseInfo101Model", responseInfo101Model)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .toString();
    }
}
