/*
 * A request bean carrying an amount, a card type category, a phone number, order and token values
 * and two nested models. Strings default to empty and numbers to zero, and amount and
 * sendMsgCardInfoModel start as new objects. cardTypeCategory and sDiscountInfoModel start null
 * until a caller sets them. toString lists all twelve fields through MoreObjects in declaration
 * order, so the two unset fields print as null.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.SendMsgCardInformationModel;
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * UnifiedSendVerificationCodeRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UnifiedSendVerificationCodeRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * Each instance gets its own PriceType, so an amount set on one request does not show up in
     * another.
     */
    public PriceType amount = new PriceType();
    public PaymentCardTypeCategoryEnum cardTypeCategory;
    public Integer exRateTransType = 0;
    public String oPBitMap = "";
    public Long orderId = 0L;
    public String payToken = "";
    public String phoneNum = "";
    public String requestId = "";
    public String riskCode = "";
    public SDiscountSubInformationModel sDiscountInfoModel;
    public SendMsgCardInformationModel sendMsgCardInfoModel = new SendMsgCardInformationModel();
    public Integer seniorType = 0;

    @Override
    public String toString() {
        // Nested models are appended through their own toString, so what appears for amount and
        // the two models depends on how those classes print themselves.
        return MoreObjects.toStringHelper(this)
                .add("amount", amount)
                .add("cardTypeCategory", cardTypeCategory)
                .add("exRateTransType", exRateTransType)
                .add("oPBitMap", oPBitMap)
                .add("orderId", orderId)
                .add("payToken", payToken)
                .add("phoneNum", phoneNum)
                .add("requestId", requestId)
                .add("riskCode", riskCode)
                .add("sDiscountInfoModel", sDiscountInfoModel)
                .add("sendMsgCardInfoModel", sendMsgCardInfoModel)
                .add("seniorType", seniorType)
                .toString();
    }
}
