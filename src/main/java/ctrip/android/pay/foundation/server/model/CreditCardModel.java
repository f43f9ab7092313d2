package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * CreditCardModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CreditCardModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    public String cardStatusMap = "";
    public PaymentCardTypeCategoryEnum cardTypeCategory;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("cardStatusMap", cardStatusMap)
                .add("cardTypeCategory", cardTypeCategory)
                .toString();
    }
}
