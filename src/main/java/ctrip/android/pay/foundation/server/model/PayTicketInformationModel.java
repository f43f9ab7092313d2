/*
 * Holds one ticket-payment entry: brand, channel and payment-way identifiers, a charge mode and
 * level, a PriceType for each of the deduction, third-party and ticket amounts, and a list of
 * TravelTicketPaymentModel items, with a toString that prints every field but hides a non-empty
 * password.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * PayTicketInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayTicketInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String bankCode = "";
    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    public Integer chargeMode = 0;
    public String couponId = "";
    /**
     * Each PriceType amount field starts as its own new instance, so two models do not share an
     * amount object by default.
     */
    public PriceType deductionAmount = new PriceType();
    public String extend = "";
    public String extendJson = "";
    public Integer level = 0;
    public String password = "";
    public String paymentWayID = "";
    public PriceType thirdAmount = new PriceType();
    public Integer thirdSubTypeID = 0;
    public Integer thirdTypeID = 0;
    public PriceType ticketAmount = new PriceType();
    /**
     * The list starts empty rather than null, so code can add to it or iterate it without a null
     * check.
     */
    public ArrayList<TravelTicketPaymentModel> travelTicketList = new ArrayList<>();

    @Override
    public String toString() {
        // A null or empty password is printed as it is, and any other value becomes six asterisks,
        // so "1234" prints as "******" and the real password stays out of logs.
        return MoreObjects.toStringHelper(this)
                .add("bankCode", bankCode)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("couponId", couponId)
                .add("deductionAmount", deductionAmount)
                .add("extend", extend)
                .add("extendJson", extendJson)
                .add("level", level)
                .add("password", password == null || password.isEmpty() ? password : "******")
                .add("paymentWayID", paymentWayID)
                .add("thirdAmount", thirdAmount)
                .add("thirdSubTypeID", thirdSubTypeID)
                .add("thirdTypeID", thirdTypeID)
                .add("ticketAmount", ticketAmount)
                .add("travelTicketList", travelTicketList)
                .toString();
    }
}
