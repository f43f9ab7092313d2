/*
 * A request body holding platform, service version, source and url, a passport model, card and
 * coupon lists that start empty, and the refId and rvCode strings.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.foundation.server.model.PassportInformationModel;
import ctrip.android.pay.foundation.server.model.QRCardInfoModel;
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel;
import java.util.ArrayList;

/**
 * Body of 31000321: pay the scanned code with the card, password and coupon.
 */
public class QRCodeSubmitRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer platform = 0;
    public Integer serviceVersion = 0;
    public String source = "";
    public String url = "";
    public PassportInformationModel passPortModel = new PassportInformationModel();
    /**
     * A list rather than a single field, so the body can carry any number of cards, including
     * none; couponList works the same way.
     */
    public ArrayList<QRCardInfoModel> bankCardList = new ArrayList<>();
    public ArrayList<QRCouponInfoModel> couponList = new ArrayList<>();
    public String refId = "";
    public String rvCode = "";
}
