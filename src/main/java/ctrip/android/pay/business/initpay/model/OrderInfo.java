package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payOrderInfo.order: amounts are in yuan strings, as the business sends them. */
public class OrderInfo implements Serializable {
    public String orderId;
    public String orderTitle;
    public String orderAmount;
    public String orderCurrency;
    public String displayTitle;
    public String displayAmount;
    public String displayCurrency;
    public String subOrderType;
    public String externalNo;
    public String autoApplyBill;
    public String exchangeRate;
    public String payDeadLine;
    public String orderAvailableTime;
    public String payTitle;
    public String paySubTitle;
    public boolean showOrderAmount;
    public String promiseNo;
}
