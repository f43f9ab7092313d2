package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.FingerPrintResultModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PwdAuthResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PwdAuthResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public FingerPrintResultModel fingerPrintResultModel;
    public Integer result = 0;
    public String resultMessage = "";
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fingerPrintResultModel", fingerPrintResultModel)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .add("token", token)
                .toString();
    }
}
