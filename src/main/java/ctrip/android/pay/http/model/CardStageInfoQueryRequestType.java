/*
 * A request body named to pair with CardStageInfoQueryResponseType, whose answer lists installment
 * details. It holds twelve fields, with amounts and ids sent as strings that start empty.
 * routerWayId and paymentWayToken form the same routing pair that PayWayViewModel and
 * WalletInfoModel carry.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * CardStageInfoQueryRequestType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardStageInfoQueryRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;

    public String brandId = "";
    /**
     * A string, so nothing here checks or rounds the amount; it is sent as the caller's text.
     */
    public String cardAmount = "";
    public String cardInfoId = "";
    public String cardNum = "";
    /**
     * The only field with no initializer, so it stays null until set, unlike serviceChargeType,
     * which starts at 0.
     */
    public Integer operateType;
    public String payDiscountToken = "";
    public String payToken = "";
    public String paymentWayToken = "";
    public String routerWayId = "";
    public String selectedInsNum = "";
    public String serviceCharge = "";
    public Integer serviceChargeType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("cardAmount", cardAmount)
                .add("cardInfoId", cardInfoId)
                .add("cardNum", cardNum)
                .add("operateType", operateType)
                .add("payDiscountToken", payDiscountToken)
                .add("payToken", payToken)
                .add("paymentWayToken", paymentWayToken)
                .add("routerWayId", routerWayId)
                .add("selectedInsNum", selectedInsNum)
                .add("serviceCharge", serviceCharge)
                .add("serviceChargeType", serviceChargeType)
                .toString();
    }
}
