package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payOrderInfo.merchant: who is paid and where pay returns to (success/error/back urls). */
public class MerchantInfo implements Serializable {
    public String busType;
    public String merchantId;
    public String notifyUrl;
    public String recallUrl;
    public String sback;
    public String eback;
    public String rback;
    public String fromUrl;
}
