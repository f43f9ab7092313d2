/*
 * Holds the touch-pay state (fingerprint type, pay token and status) with a toString and a typed
 * clone.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * TouchPayInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TouchPayInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer fingerPrintType = 0;
    /**
     * payToken is printed in full by toString.
     */
    public String payToken = "";
    public Integer touchPayStatus = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fingerPrintType", fingerPrintType)
                .add("payToken", payToken)
                .add("touchPayStatus", touchPayStatus)
                .toString();
    }

    /**
     * clone catches any Exception from the superclass clone, prints its trace and returns the
     * model that is still null, so a failed copy reaches the caller as null.
     */
    @Override
    public TouchPayInformationModel clone() {
        TouchPayInformationModel model = null;
        try {
            model = (TouchPayInformationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
