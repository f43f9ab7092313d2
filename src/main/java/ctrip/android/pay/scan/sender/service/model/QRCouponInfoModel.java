package ctrip.android.pay.scan.sender.service.model;

import ctrip.business.CtripBusinessBean;

/**
 * A UnionPay coupon of a scanned code: discountAmount "0" is no coupon; status bit 1 marks it usable.
 */
public class QRCouponInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public String discountAmount = "";
    public Integer status = 0;
    public String desc = "";
    public String extend = "";
}
