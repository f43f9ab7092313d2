package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * OrderInformationModel as the pay list search sends it: the order's business type, id, text,
 * validity, currency and amounts; the fields are those the pay code writes.
 */
public class OrderInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public int businessEType = 0;
    public long orderID = 0;
    public String orderDesc = "";
    public String bUOrderValidity = "";
    public String currency = "";
    public PriceType orderAmount = new PriceType();
    public PriceType participateDiscAmount = new PriceType();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("businessEType", businessEType)
                .add("orderID", orderID)
                .add("orderDesc", orderDesc)
                .add("bUOrderValidity", bUOrderValidity)
                .add("currency", currency)
                .add("orderAmount", orderAmount)
                .add("participateDiscAmount", participateDiscAmount)
                .toString();
    }
}
