/*
 * Describes one third-party payment entry. It holds ids for the payment way, brand, channel and
 * type, a card number, an amount and a fee, and optional strings for promotion, extension data,
 * exchange, coupon, collection, return URL, service charge and codes. Fields marked require = true
 * in the positional SerializeField scheme are still labelled OPTIONAL for protobuf, so the two
 * annotations record presence differently. The constructor sets a fixed realServiceCode, and clone
 * returns a typed copy or null.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PayThirdPartyInformationModel extends CtripBusinessBean implements Cloneable {
    public PayThirdPartyInformationModel() {
        this.realServiceCode = "31000303";
    }

    @Override
    public PayThirdPartyInformationModel clone() {
        // Stays null when super.clone() throws; the catch prints the trace and returns the null,
        // so callers must test for it.
        PayThirdPartyInformationModel o = null;
        try {
            o = (PayThirdPartyInformationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Of the first ten fields, every one except thirdPayCardNum at index 7 is marked require =
     * true; everything from promotionId onward is optional.
     */
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 1)
    public String paymentWayID = "";

    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String brandId = "";

    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    public String brandType = "";//brandType: C，Customer W，Merchant

    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 4)
    public String channelId = "";

    @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 5)
    public int thirdTypeID = 0;

    /**
     * Uses SerializeType.Int4, while thirdTypeID above uses Int10, so the two ids have different
     * positional types even though both are INT32 for protobuf.
     */
    @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 6)
    public int thirdSubTypeID = 0;//账户SubTypeid

    @SerializeField(format = "", index = 6, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 7)
    public String thirdTypeCode = "";

    @SerializeField(format = "", index = 7, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 8)
    public String thirdPayCardNum = "";

    /**
     * The amount is a PriceType created fresh for each object, while thirdFee below is a plain int
     * that defaults to 0, so the two use different representations.
     */
    @SerializeField(format = "", index = 8, length = 0, require = true, serverType = "", type = SerializeType.Price)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.Price, tag = 9)
    public PriceType thirdAmount = new PriceType();

    @SerializeField(format = "", index = 9, length = 0, require = true, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 10)
    public int thirdFee = 0;

    @SerializeField(format = "", index = 10, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 11)
    public String promotionId = "";//银行活动ID(用于展示使用，可不填)

    /**
     * From here the SerializeField index and the protobuf tag no longer move together: index goes
     * 10, 13, 14 while tag goes 11, 12, 13. For every field from here through bankCode (index 23,
     * tag 22), index equals tag plus one. A new field must take the next free number in each
     * scheme separately, here index 24 and tag 23.
     */
    @SerializeField(format = "", index = 13, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 12)
    public String extend = "";

    /**
     * Both extend and extendJson are free strings, and nothing in this bean checks that extendJson
     * holds JSON.
     */
    @SerializeField(format = "", index = 14, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 13)
    public String extendJson = "";

    @SerializeField(format = "", index = 15, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 14)
    public String exchange = "";

    @SerializeField(format = "", index = 16, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 15)
    public String couponId = "";

    @SerializeField(format = "", index = 17, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 16)
    public int chargeMode = 0;//分账

    @SerializeField(format = "", index = 18, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 17)
    public String collectionId = "";//分账

    /**
     * Kept as an opaque string, with no URL parsing or checking in this bean.
     */
    @SerializeField(format = "", index = 19, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 18)
    public String returnUrl = "";

    /**
     * serviceCharge is a string, while serviceChargeType after it is an int with its own listed
     * values; neither field is checked against the other here.
     */
    @SerializeField(format = "", index = 20, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 19)
    public String serviceCharge = "";

    /**
     * 服务费类型，
     * 0:未知；1：使用扣费备注文案；2：不使用扣费备注文案
     */
    @SerializeField(format = "", index = 21, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 20)
    public int serviceChargeType = 0;

    @SerializeField(format = "", index = 22, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 21)
    public String code = "";

    @SerializeField(format = "", index = 23, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 22)
    public String bankCode = "";

}
