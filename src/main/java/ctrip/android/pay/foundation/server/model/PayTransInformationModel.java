/*
 * Describes a transaction in some currency: a transaction type, a currency code, the amount and
 * fee as PriceType values, an exchange rate, and two display texts. The exchange rate is carried
 * as a string, so no arithmetic happens in this bean. The first five fields are required in the
 * positional SerializeField scheme and the two texts are optional, while protobuf marks all seven
 * OPTIONAL, with tag equal to index plus one. The constructor sets a fixed realServiceCode, and
 * clone returns a typed copy or null.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PayTransInformationModel extends CtripBusinessBean implements Cloneable {
    public PayTransInformationModel() {
        this.realServiceCode = "31002201";
    }

    @Override
    public PayTransInformationModel clone() {
        // Remains null when super.clone() throws, because the catch only prints the trace.
        PayTransInformationModel o = null;
        try {
            o = (PayTransInformationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * The format string names only the values 1 and 2, while the field defaults to 0, so an
     * instance that is never filled in keeps a value neither one names.
     */
    @SerializeField(format = "1=DCC，2=EDC", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 1)
    public int transType = 0;

    /**
     * 交易币种
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Code4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String currency = "";

    /**
     * 交易金额
     */
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Price)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.Price, tag = 3)
    public PriceType amount = new PriceType();

    /**
     * 手续费
     */
    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Price)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.Price, tag = 4)
    public PriceType feeAmount = new PriceType();

    /**
     * 汇率
     */
    @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 5)
    public String exchange = "";

    /**
     * 通知文案
     */
    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 6)
    public String notifyText = "";

    /**
     * 金额提示
     */
    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 7)
    public String amountPrompt = "";
}
