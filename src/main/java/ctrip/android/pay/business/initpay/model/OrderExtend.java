package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** The order's extend JSON: card-use explanation, help url, Base64 order summary, back tip. */
public class OrderExtend implements Serializable {
    public String creditCardUseExplain;
    public String onlineHelpURL;
    public String orderSummary;
    public String backTip;
}
