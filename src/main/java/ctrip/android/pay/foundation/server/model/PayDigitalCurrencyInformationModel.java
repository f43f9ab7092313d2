/*
 * Carries one digital currency payment: brand and channel ids, charge mode, collection id, sub
 * type and the pay amount. Its toString lists all seven fields in declaration order.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * PayDigitalCurrencyInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayDigitalCurrencyInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    /**
     * chargeMode is a boxed Integer that starts at 0, so reading it as an int is safe until
     * someone stores null.
     */
    public Integer chargeMode = 0;
    public String collectionId = "";
    /**
     * Each instance owns its own PriceType, so amounts are never shared between models.
     */
    public PriceType payAmount = new PriceType();
    public String subType = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("collectionId", collectionId)
                .add("payAmount", payAmount)
                .add("subType", subType)
                .toString();
    }
}
