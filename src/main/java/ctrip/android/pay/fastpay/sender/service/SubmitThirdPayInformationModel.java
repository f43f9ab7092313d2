/*
 * Third-party bean that can copy itself; clone hands back the copy that super.clone makes.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * Third-party (WeChat/Alipay withholding) part of a quick-pay submit.
 */
public class SubmitThirdPayInformationModel extends CtripBusinessBean implements Cloneable {
    private static final long serialVersionUID = 1L;
    public String paymentWayID = "";
    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    /**
     * Starts as a fresh PriceType, so it is non-null until someone reassigns it.
     */
    public PriceType amount = new PriceType();
    public String collectionId = "";
    public int status = 0;
    public String cancelUrl = "";
    public String returnUrl = "";
    public String scheme = "";
    public String cmdCode = "";
    public String extend = "";
    public boolean supportCycleDeduct = false;

    @Override
    public SubmitThirdPayInformationModel clone() {
        try {
            // Nothing is rebuilt beyond what super.clone does, so no nested object such as amount
            // gets a copy of its own here.
            return (SubmitThirdPayInformationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
