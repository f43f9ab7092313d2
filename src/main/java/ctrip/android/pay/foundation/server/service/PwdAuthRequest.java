package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PwdAuthRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PwdAuthRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Boolean fingerPrintOn = false;
    public String sdata = "";
    public TouchPayInformationModel touchPayInfoModel;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fingerPrintOn", fingerPrintOn)
                .add("sdata", sdata)
                .add("touchPayInfoModel", touchPayInfoModel)
                .toString();
    }
}
