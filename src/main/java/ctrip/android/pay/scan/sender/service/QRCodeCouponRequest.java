/*
 * A request body holding platform, service version, source, url and a card list. The list starts
 * empty, so a request sent without added cards carries no cards.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.foundation.server.model.QRCardInfoModel;
import java.util.ArrayList;

/**
 * Body of 31000322: the coupons of the selected card.
 */
public class QRCodeCouponRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer platform = 0;
    public Integer serviceVersion = 0;
    public String source = "";
    public String url = "";
    public ArrayList<QRCardInfoModel> bankCardList = new ArrayList<>();
}
