/*
 * Result holding device and key GUIDs, a public key, a fingerPrintResult string, and an rc code
 * with rmsg text. All six start empty or zero and toString lists them.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PaySendVerifyCodeResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaySendVerifyCodeResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String deviceGuid = "";
    public String fingerPrintResult = "";
    public String keyGuid = "";
    public String publicKey = "";
    /**
     * An Integer starting at 0, so an unassigned rc cannot be told apart from an explicit 0.
     */
    public Integer rc = 0;
    public String rmsg = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceGuid", deviceGuid)
                .add("fingerPrintResult", fingerPrintResult)
                .add("keyGuid", keyGuid)
                .add("publicKey", publicKey)
                .add("rc", rc)
                .add("rmsg", rmsg)
                .toString();
    }
}
