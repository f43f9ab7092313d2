package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/**
 * The payOrderInfo JSON a business hands to pay (parsed with fastjson): request header, pay type,
 * order, restrictions, merchant and extensions.
 */
public class PayOrderInfo implements Serializable {
    public RequestHeader header;
    public PaymentType paymentType;
    public OrderInfo order;
    public PayRestrict payRestrict;
    public MerchantInfo merchant;
    public PayExtend payExtend;
}
