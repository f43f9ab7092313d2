/*
 * Bundles what the pay code sends to ask for a verification code: two PriceType amounts, account
 * and card models, a phone number, order and token strings, and several numeric type codes. Every
 * object field except cardTypeCategory starts as a new instance, so its members can be set without
 * creating the container first. Strings start as "" and Integers at 0, and toString prints every
 * field by name.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.SendMsgCardInformationModel;
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * SendVerificationCodeRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class SendVerificationCodeRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * amount and orderAmount are separate PriceType instances created per request; writing one
     * does not affect the other.
     */
    public PriceType amount = new PriceType();
    public Integer businessEType = 0;
    /**
     * Has no initializer, so it stays null until a caller assigns an enum constant.
     */
    public PaymentCardTypeCategoryEnum cardTypeCategory;
    public Integer exRateTransType = 0;
    /**
     * Created eagerly, so callers may write into its fields directly; if the field is later
     * replaced with another instance, those earlier writes are no longer reachable from the
     * request.
     */
    public MyAccountInformationModel myAccoutInfoModel = new MyAccountInformationModel();
    public PriceType orderAmount = new PriceType();
    /**
     * A String here, whereas the order id fields of the refund, verify-code and stage-info
     * requests are Longs.
     */
    public String orderId = "";
    public String payToken = "";
    public Integer payType = 0;
    public String phoneNum = "";
    public Integer platform = 0;
    public String riskCode = "";
    /**
     * Created eagerly like myAccoutInfoModel, so its members can be filled in place.
     */
    public SendMsgCardInformationModel sendMsgCardInfoModel = new SendMsgCardInformationModel();
    public Integer seniorType = 0;
    public Integer serviceVersion = 0;

    @Override
    public String toString() {
        // Prints each field under its own name in declaration order; nested models contribute
        // whatever their own toString returns.
        return MoreObjects.toStringHelper(this)
                .add("amount", amount)
                .add("businessEType", businessEType)
                .add("cardTypeCategory", cardTypeCategory)
                .add("exRateTransType", exRateTransType)
                .add("myAccoutInfoModel", myAccoutInfoModel)
                .add("orderAmount", orderAmount)
                .add("orderId", orderId)
                .add("payToken", payToken)
                .add("payType", payType)
                .add("phoneNum", phoneNum)
                .add("platform", platform)
                .add("riskCode", riskCode)
                .add("sendMsgCardInfoModel", sendMsgCardInfoModel)
                .add("seniorType", seniorType)
                .add("serviceVersion", serviceVersion)
                .toString();
    }
}
