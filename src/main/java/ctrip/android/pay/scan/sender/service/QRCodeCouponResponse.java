/*
 * Carries the result codes and message, the order info and a coupon list. Both the order model and
 * the list are created up front, so an answer that fills neither reads as empty, not null.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel;
import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel;
import java.util.ArrayList;

/**
 * Answer of 31000322.
 */
public class QRCodeCouponResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer result = 0;
    public Integer resultCode = 0;
    public String resultMessage = "";
    public QROrderInfoModel orderInfoModel = new QROrderInfoModel();
    public ArrayList<QRCouponInfoModel> couponList = new ArrayList<>();
}
