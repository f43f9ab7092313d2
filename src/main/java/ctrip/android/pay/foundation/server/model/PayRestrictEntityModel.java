package ctrip.android.pay.foundation.server.model;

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
    /** Pay type and sub pay type bit sets the order allows (0: no restriction). */
    public int payTypeList = 0;
    public int subTypeList = 0;
    public int payTypeBitMap = 0;
    public int subTypeBitMap = 0;
    /** 1: discounts disabled; 2: set by the order's restrict flag. */
    public int restrictBit = 0;
    public String discountIDList = "";
    /** Names of the device wallets (secure element pay) supported. */
    public String sENameList = "";
    public ArrayList<WhitePaymentWayEntityModel> whitePaymentWayIDList = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("blackPaymentWayIDList", blackPaymentWayIDList)
                .add("cardNumSegmentList", cardNumSegmentList)
                .add("payTypeList", payTypeList)
                .add("subTypeList", subTypeList)
                .add("payTypeBitMap", payTypeBitMap)
                .add("subTypeBitMap", subTypeBitMap)
                .add("restrictBit", restrictBit)
                .add("discountIDList", discountIDList)
                .add("sENameList", sENameList)
                .add("whitePaymentWayIDList", whitePaymentWayIDList)
                .toString();
    }
}
