/*
 * Pairs blackPaymentWayID with whitePaymentWayID, together with a pay type, a selection flag and
 * optional discount and pay-info objects. toString prints all six fields.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.business.viewmodel.PayInfoModel;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BlackPaymentWayEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BlackPaymentWayEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String blackPaymentWayID = "";
    /**
     * discountInformationModel and payInfoModel start null, unlike the other fields, so readers
     * must check them before use.
     */
    public PayDiscountInfo discountInformationModel;
    public Boolean isSelected = false;
    public PayInfoModel payInfoModel;
    /**
     * A boxed Integer starting at 0. If it is set to null, unboxing it throws.
     */
    public Integer payType = 0;
    public String whitePaymentWayID = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("blackPaymentWayID", blackPaymentWayID)
                .add("discountInformationModel", discountInformationModel)
                .add("isSelected", isSelected)
                .add("payInfoModel", payInfoModel)
                .add("payType", payType)
                .add("whitePaymentWayID", whitePaymentWayID)
                .toString();
    }
}
