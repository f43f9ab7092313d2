package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.business.viewmodel.PayTypeModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PayRestrictEntityModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayRestrictEntityModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public ArrayList<BlackPaymentWayEntityModel> blackPaymentWayIDList = new ArrayList<>();
    public ArrayList<CardNumSegmentEntityModel> cardNumSegmentList = new ArrayList<>();
    public ArrayList<PayTypeModel> payTypeList = new ArrayList<>();
    public ArrayList<String> subTypeList = new ArrayList<>();
    public ArrayList<WhitePaymentWayEntityModel> whitePaymentWayIDList = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("blackPaymentWayIDList", blackPaymentWayIDList)
                .add("cardNumSegmentList", cardNumSegmentList)
                .add("payTypeList", payTypeList)
                .add("subTypeList", subTypeList)
                .add("whitePaymentWayIDList", whitePaymentWayIDList)
                .toString();
    }
}
