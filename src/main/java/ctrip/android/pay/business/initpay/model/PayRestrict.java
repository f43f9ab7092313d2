package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;
import java.util.List;

/** payOrderInfo.payRestrict: the pay ways (bit maps) and cards the order allows. */
public class PayRestrict implements Serializable {
    public long payWayTypes;
    public long subPayWayTypes;
    public long blackPayWayTypes;
    public String whitePayWays;
    public String blackPayWays;
    public List<String> cardNumSegments;
}
