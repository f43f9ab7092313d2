package ctrip.android.pay.scan.sender.service.model;

import ctrip.business.CtripBusinessBean;

/**
 * The order behind a scanned code: ids, amount in yuan ("12.30") and description.
 */
public class QROrderInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public String orderID = "";
    public String requestID = "";
    public String amount = "";
    public String desc = "";
}
