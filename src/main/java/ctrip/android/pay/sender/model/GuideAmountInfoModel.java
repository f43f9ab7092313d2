/*
 * One named amount row in the guidance block: a display name, a PriceType value and a brand id.
 * They start as empty strings and a fresh PriceType.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class GuideAmountInfoModel extends CtripBusinessBean implements Cloneable {


    @SerializeField(type = SerializeType.Dynamic, format = "", index = 0, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String amountName = "";

    /**
     * amountValue uses the Price type in both annotations, unlike the string fields around it.
     */
    @SerializeField(type = SerializeType.Price, format = "", index = 1, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.Price, label = ProtoBufferField.Label.OPTIONAL)
    public PriceType amountValue = new PriceType();

    @SerializeField(type = SerializeType.Dynamic, format = "", index = 2, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String brandId = "";


    public GuideAmountInfoModel() {
        this.realServiceCode = "31101105";
    }

    @Override
    public GuideAmountInfoModel clone() {
        GuideAmountInfoModel guideAmountInfoModel = null;
        try {
            guideAmountInfoModel = (GuideAmountInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guideAmountInfoModel;
    }
}
