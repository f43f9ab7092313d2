/*
 * Carries the result codes and message, the order info, card and coupon lists, a default card
 * record id, a bank icon url and the touch pay model. Every object field is created up front.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.foundation.server.model.QRCardInfoModel;
import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel;
import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel;
import java.util.ArrayList;

/**
 * Answer of 31000320: cards, coupons, the default card and fingerprint state.
 */
public class QRCodePayListResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer result = 0;
    public Integer resultCode = 0;
    public String resultMessage = "";
    public QROrderInfoModel orderInfoModel = new QROrderInfoModel();
    public ArrayList<QRCardInfoModel> bankCardList = new ArrayList<>();
    public ArrayList<QRCouponInfoModel> couponList = new ArrayList<>();
    /**
     * Only a string id: nothing here checks that it matches a card in bankCardList, and it starts
     * empty.
     */
    public String defaultCardRecordID = "";
    public String bankIcoUrl = "";
    public TouchPayInformationModel touchPayInfoModel = new TouchPayInformationModel();
}
