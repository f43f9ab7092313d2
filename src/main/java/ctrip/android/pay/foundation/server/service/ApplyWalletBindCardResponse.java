package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ApplyWalletBindCardResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ApplyWalletBindCardResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer result = 0;
    public String resultMessage = "";
    public String walletBindUrl = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .add("walletBindUrl", walletBindUrl)
                .toString();
    }
}
