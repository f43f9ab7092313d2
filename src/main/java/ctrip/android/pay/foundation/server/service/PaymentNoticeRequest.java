/*
 * Holds the values sent with a payment notice request: order and bill ids, the chosen discount,
 * brand and installment, location, card amounts and service routing fields. Callers fill the
 * public fields before the request goes out. Almost every field has a non-null default. body and
 * sDiscountInfoModel start null, and cardAmout starts as a new PriceType. toString reports every
 * field in declaration order.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.BillInformationModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.http.model.CalculateAmountFullWalletGuideBody;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * PaymentNoticeRequest as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentNoticeRequest extends CtripBusinessBean {
    /**
     * Pins the serialization version at 1, independent of later field changes.
     */
    private static final long serialVersionUID = 1L;

    public String aliPayUID = "";
    public String authCode = "";
    public ArrayList<BillInformationModel> billList = new ArrayList<>();
    public String billNo = "";
    /**
     * No initializer, so this stays null unless a caller sets it. sDiscountInfoModel is the same.
     */
    public CalculateAmountFullWalletGuideBody body;
    /**
     * Long here, while PaymentSignContractRequest and PaymentSubmitSearchRequest declare
     * businessEType as Integer. A value copied between them needs an explicit conversion.
     */
    public Long businessEType = 0L;
    /**
     * cardAmount is a String and cardAmout on the next line is a PriceType. They are two separate
     * fields, so setting one leaves the other at its default.
     */
    public String cardAmount = "";
    public PriceType cardAmout = new PriceType();
    public ArrayList<String> catalogCouponList = new ArrayList<>();
    public Integer category = 0;
    public String data = "";
    public String externalNo = "";
    public String latitude = "";
    public String longitude = "";
    public Integer noUseDiscountContinue = 0;
    /**
     * Java names are case-sensitive, so orderID, orderId and orderid are three independent Long
     * fields. Each defaults to 0 and each is printed by toString. Setting one does not change the
     * others.
     */
    public Long orderID = 0L;
    public Long orderId = 0L;
    public Long orderid = 0L;
    public String payToken = "";
    public Integer platform = 0;
    public String realServiceCode = "";
    public String referenceNo = "";
    public Integer requestFlag = 0;
    /**
     * requestID and requestId are likewise two distinct String fields that must be set separately.
     */
    public String requestID = "";
    public String requestId = "";
    public String requirePolling = "";
    public Integer reservedType = 0;
    public String reservedValue = "";
    public String sCardInfoID = "";
    public SDiscountSubInformationModel sDiscountInfoModel;
    public String selectedBrandId = "";
    public String selectedDiscountId = "";
    public String selectedinstallmentnumber = "";
    public String serviceCode = "";
    public Integer serviceVersion = 0;
    public String sign = "";
    public Integer verifyCodeType = 0;

    @Override
    public String toString() {
        // Lists all the case-variant fields separately, so the output shows which of orderID,
        // orderId and orderid was actually set.
        return MoreObjects.toStringHelper(this)
                .add("aliPayUID", aliPayUID)
                .add("authCode", authCode)
                .add("billList", billList)
                .add("billNo", billNo)
                .add("body", body)
                .add("businessEType", businessEType)
                .add("cardAmount", cardAmount)
                .add("cardAmout", cardAmout)
                .add("catalogCouponList", catalogCouponList)
                .add("category", category)
                .add("data", data)
                .add("externalNo", externalNo)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("noUseDiscountContinue", noUseDiscountContinue)
                .add("orderID", orderID)
                .add("orderId", orderId)
                .add("orderid", orderid)
                .add("payToken", payToken)
                .add("platform", platform)
                .add("realServiceCode", realServiceCode)
                .add("referenceNo", referenceNo)
                .add("requestFlag", requestFlag)
                .add("requestID", requestID)
                .add("requestId", requestId)
                .add("requirePolling", requirePolling)
                .add("reservedType", reservedType)
                .add("reservedValue", reservedValue)
                .add("sCardInfoID", sCardInfoID)
                .add("sDiscountInfoModel", sDiscountInfoModel)
                .add("selectedBrandId", selectedBrandId)
                .add("selectedDiscountId", selectedDiscountId)
                .add("selectedinstallmentnumber", selectedinstallmentnumber)
                .add("serviceCode", serviceCode)
                .add("serviceVersion", serviceVersion)
                .add("sign", sign)
                .add("verifyCodeType", verifyCodeType)
                .toString();
    }
}
