package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.CtripPayInfo;
import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * WalletInfo as the pay services send it; the fields are those the pay code reads and writes.
 */
public class WalletInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<CtripPayInfo> ctripPayInfoList = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("ctripPayInfoList", ctripPayInfoList)
                .toString();
    }
}
