package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** An insurance product paid with the order (payExtend.productList); amount in yuan. */
public class ProductInfo implements Serializable {
    public String amount;
    public String currency;
    public String provider;
}
