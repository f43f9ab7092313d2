/*
 * Describes a third-party payment channel: brand, channel, collection and payment-way IDs, a
 * PriceType limit, a status, tip and auth-failure texts, three Boolean support flags and the
 * supported discount keys held as one string.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * ThirdPayInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ThirdPayInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String authFailMsg = "";
    public String brandId = "";
    public String brandName = "";
    public String brandType = "";
    public String channelId = "";
    public String collectionId = "";
    /**
     * The three Boolean flags start at false, so each reads false until it is set.
     */
    public Boolean hasOtherSupportPayWay = false;
    /**
     * limitAmount starts as its own PriceType instance, so it is not null by default.
     */
    public PriceType limitAmount = new PriceType();
    public String payTip = "";
    public String paymentWayID = "";
    public Integer status = 0;
    public Boolean supportCycleDeduct = false;
    public Boolean supportNormalPay = false;
    public String supportedDiscountKeys = "";

    @Override
    public String toString() {
        // All fourteen fields print unmasked, in declaration order.
        return MoreObjects.toStringHelper(this)
                .add("authFailMsg", authFailMsg)
                .add("brandId", brandId)
                .add("brandName", brandName)
                .add("brandType", brandType)
                .add("channelId", channelId)
                .add("collectionId", collectionId)
                .add("hasOtherSupportPayWay", hasOtherSupportPayWay)
                .add("limitAmount", limitAmount)
                .add("payTip", payTip)
                .add("paymentWayID", paymentWayID)
                .add("status", status)
                .add("supportCycleDeduct", supportCycleDeduct)
                .add("supportNormalPay", supportNormalPay)
                .add("supportedDiscountKeys", supportedDiscountKeys)
                .toString();
    }
}
