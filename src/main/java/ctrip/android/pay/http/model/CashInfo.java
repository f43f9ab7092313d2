package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;

/**
 * A cash payment way of the list search (payCatalogInfo.cashInfoList): pay at a branch or by a
 * large remittance. The submit sends its routing pair (routerWayId, paymentWayToken) back; the
 * SOTP submit copies paymentWayID, brand and channel into a CashInformationModel.
 */
public class CashInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    /** Same type as CashInformationModel.chargeMode, which it is copied into. */
    public Integer chargeMode = 0;
    public String paymentWayID = "";
    public String paymentWayToken = "";
    public String routerWayId = "";
    /** Shown name; the list search fills a bundled default for a blank large remittance. */
    public String name = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("paymentWayID", paymentWayID)
                .add("paymentWayToken", paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("name", name)
                .toString();
    }

    /** A shallow copy (all fields are immutable values); null, with the trace printed, on failure. */
    @Override
    public CashInfo clone() {
        try {
            return (CashInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
