package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * WalletDetailInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class WalletDetailInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Integer walletSubPayType = 0;
    public Integer walletSubStatus = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("walletSubPayType", walletSubPayType)
                .add("walletSubStatus", walletSubStatus)
                .toString();
    }
}
