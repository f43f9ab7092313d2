package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * BindWalletInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BindWalletInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> walletDetailsList = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("walletDetailsList", walletDetailsList)
                .toString();
    }
}
