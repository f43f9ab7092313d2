/*
 * Holds one cash payment choice: brand, channel and payment-way ids, the amount, a charge mode,
 * and the receiving branch and site. toString prints all of them.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * CashInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CashInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String brandType = "";
    /**
     * Created as a new PriceType so the amount is never null on a fresh object.
     */
    public PriceType cashAmount = new PriceType();
    public String channelId = "";
    /**
     * A boxed Integer starting at 0. Nothing in this class limits it to particular values.
     */
    public Integer chargeMode = 0;
    public String paymentWayID = "";
    public String receiveBranch = "";
    public String receiveSite = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("cashAmount", cashAmount)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("paymentWayID", paymentWayID)
                .add("receiveBranch", receiveBranch)
                .add("receiveSite", receiveSite)
                .toString();
    }
}
