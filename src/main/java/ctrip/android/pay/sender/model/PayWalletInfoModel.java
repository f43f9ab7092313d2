/*
 * One wallet entry in UnifiedConvertToWalletRequest.walletInfosList. It has the same four
 * identifier strings as PayThirdPartyInfoModel plus a PriceType amount, and every field is marked
 * require = true.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PayWalletInfoModel extends CtripBusinessBean implements Cloneable {
    @SerializeField(require = true, type = SerializeType.Dynamic, format = "", index = 0, length = 0, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String paymentWayID = "";

    @SerializeField(require = true, type = SerializeType.Dynamic, format = "", index = 1, length = 0, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String brandId = "";

    @SerializeField(require = true, type = SerializeType.Dynamic, index = 2, format = "", length = 0, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String brandType = "";

    @SerializeField(require = true, type = SerializeType.Dynamic, index = 3, format = "", length = 0, serverType = "")
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String channelId = "";

    /**
     * amount is the only field that is not a string; each instance starts with its own new
     * PriceType rather than null.
     */
    @SerializeField(require = true, type = SerializeType.Price, index = 4, format = "", length = 0, serverType = "")
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.Price, label = ProtoBufferField.Label.OPTIONAL)
    public PriceType amount = new PriceType();

    /**
     * realServiceCode matches the value set by the other models in this package.
     */
    public PayWalletInfoModel() {
        this.realServiceCode = "31101105";
    }

    @Override
    public PayWalletInfoModel clone() {
        PayWalletInfoModel payWalletInfoModel = null;
        try {
            payWalletInfoModel = (PayWalletInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payWalletInfoModel;
    }
}
