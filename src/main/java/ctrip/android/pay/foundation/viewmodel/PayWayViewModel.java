/*
 * Groups the routing values of one pay way: brand, token, router id, brand type, channel and
 * charge mode. All are strings starting empty except chargeMode.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.ViewModel;

/**
 * PayWayViewModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayWayViewModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    public String brandID = "";
    public String paymentWayToken = "";
    public String routerWayId = "";
    public String brandType = "";
    public String channelID = "";
    /**
     * A primitive int, so it can never be null and reads 0 when unset, unlike the boxed chargeMode
     * of CashInfo.
     */
    public int chargeMode = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandID", brandID)
                .add("paymentWayToken", paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("brandType", brandType)
                .add("channelID", channelID)
                .add("chargeMode", chargeMode)
                .toString();
    }
}
