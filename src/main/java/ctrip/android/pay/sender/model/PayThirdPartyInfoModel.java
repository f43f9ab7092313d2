/*
 * Third-party payment details carried in UnifiedConvertToWalletRequest: a payment way id, brand
 * id, brand type and channel id, all marked require = true, plus an optional collection id.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PayThirdPartyInfoModel extends CtripBusinessBean implements Cloneable {

    /**
     * Every field starts as an empty string, so a model that is never filled still has non-null
     * values for the required fields.
     */
    @SerializeField(type = SerializeType.Dynamic, require = true, format = "", index = 0, length = 0, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String paymentWayID = "";

    @SerializeField(type = SerializeType.Dynamic, require = true, format = "", index = 1, length = 0, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String brandId = "";

    @SerializeField(type = SerializeType.Dynamic, require = true, format = "", index = 2, length = 0, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String brandType = "";

    @SerializeField(type = SerializeType.Dynamic, require = true, format = "", index = 3, length = 0, serverType = "")
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String channelId = "";

    /**
     * collectionId is the only optional field; its index 4 and tag 5 follow the same one-apart
     * pattern as the fields above.
     */
    @SerializeField(type = SerializeType.Dynamic, index = 4, format = "", length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String collectionId = "";

    public PayThirdPartyInfoModel() {
        this.realServiceCode = "31101105";
    }

    @Override
    public PayThirdPartyInfoModel clone() {
        PayThirdPartyInfoModel payThirdPartyInfoModel = null;
        try {
            payThirdPartyInfoModel = (PayThirdPartyInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payThirdPartyInfoModel;
    }
}
