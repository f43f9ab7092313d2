/*
 * Carries one credit card payment sent to the pay services: card and brand ids, card amount,
 * channel and charge mode, card info texts, a DCC info model, a bill address, point info and an
 * operate type. Each nested model and the PriceType start as new objects of their own; only
 * operateType starts null.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * PayCreditCardInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayCreditCardInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * addCardInfoModel, checkCardInfoModel and updateCardInfoModel are plain strings here, not
     * models.
     */
    public String addCardInfoModel = "";
    public String bankcode = "";
    public String bindId = "";
    public String brandId = "";
    public String brandType = "";
    public PriceType cardAmount = new PriceType();
    public String cardStatusMap = "";
    public String channelId = "";
    public Integer chargeMode = 0;
    public String checkCardInfoModel = "";
    public String collectionId = "";
    /**
     * Starts as an empty DCCInfoEntityModel, whose own amount, currency and exchange start empty.
     */
    public DCCInfoEntityModel dCCInfoModel = new DCCInfoEntityModel();
    public String installmentNumber = "";
    public BillAddressInformationModel newBillAddressModel = new BillAddressInformationModel();
    /**
     * Stays null until it is set; toString still includes it.
     */
    public BasicOperateTypeEnum operateType;
    /**
     * payProperty is a primitive int and can never be null, unlike the boxed chargeMode.
     */
    public int payProperty = 0;
    public String paymentWayID = "";
    public PointInformationModel pointInfoModel = new PointInformationModel();
    public String updateCardInfoModel = "";

    @Override
    public String toString() {
        // Lists every field in declaration order, with nested models shown through their own
        // toString.
        return MoreObjects.toStringHelper(this)
                .add("addCardInfoModel", addCardInfoModel)
                .add("bankcode", bankcode)
                .add("bindId", bindId)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("cardAmount", cardAmount)
                .add("cardStatusMap", cardStatusMap)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("checkCardInfoModel", checkCardInfoModel)
                .add("collectionId", collectionId)
                .add("dCCInfoModel", dCCInfoModel)
                .add("installmentNumber", installmentNumber)
                .add("newBillAddressModel", newBillAddressModel)
                .add("operateType", operateType)
                .add("payProperty", payProperty)
                .add("paymentWayID", paymentWayID)
                .add("pointInfoModel", pointInfoModel)
                .add("updateCardInfoModel", updateCardInfoModel)
                .toString();
    }
}
