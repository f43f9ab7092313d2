/*
 * Fields start as empty strings, zero or false, and orderAmount as a fresh PriceType, so a sender
 * sets only what the order has.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * The order a (non-unified) bind-pay list search or submit is about.
 */
public class OrderInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int businessEType = 0;
    public String currency = "";
    public PriceType orderAmount = new PriceType();
    public String orderDesc = "";
    /**
     * A long, like orderID in BindPaySubmitResponse.
     */
    public long orderID = 0;
    public String subOrderType = "";
    public String recallType = "";
    public String externalNo = "";
    public boolean autoApplyBill = false;
    public String paymentNotify = "";
}
