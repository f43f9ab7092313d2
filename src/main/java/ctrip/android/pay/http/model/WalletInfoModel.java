/*
 * Holds one wallet pay way's amount, its routing pair (routerWayId and paymentWayToken),
 * routerInfo, and two Integer values, sort and ticketType, that both start at 0.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;

/**
 * WalletInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class WalletInfoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String payAmount = "";
    public String paymentWayToken = "";
    /**
     * The only field with no initializer, so it is null until set and readers must check it before
     * use.
     */
    public RouterInfo routerInfo;
    public String routerWayId = "";
    public Integer sort = 0;
    public Integer ticketType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payAmount", payAmount)
                .add("paymentWayToken", paymentWayToken)
                .add("routerInfo", routerInfo)
                .add("routerWayId", routerWayId)
                .add("sort", sort)
                .add("ticketType", ticketType)
                .toString();
    }
}
