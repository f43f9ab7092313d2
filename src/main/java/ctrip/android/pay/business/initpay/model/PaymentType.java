package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payOrderInfo.paymentType: pay type bits (2 guarantee, 4 ...), payee, source page, auto pay. */
public class PaymentType implements Serializable {
    public int payType;
    public int payee;
    public int paySourceType;
    public boolean autoPay;
}
