/*
 * Carries five values as one bean: brand and channel ids, a deduction amount, a charge mode and a
 * level. Each field is tagged twice, with a SerializeField index for the positional format and a
 * ProtoBufferField tag for the protobuf encoding. The constructor sets the inherited
 * realServiceCode to a fixed code, and clone hands back a typed copy, or null if copying fails.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class CreditDeductionCommitInfoModel extends CtripBusinessBean implements Cloneable {
    public CreditDeductionCommitInfoModel() {
        this.realServiceCode = "31000301";
    }

    @Override
    public CreditDeductionCommitInfoModel clone() {
        // Starts as null, so when super.clone() throws, the catch only prints the stack trace and
        // the method returns null; callers must check for it.
        CreditDeductionCommitInfoModel o = null;
        try {
            o = (CreditDeductionCommitInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * In this class each protobuf tag is the SerializeField index plus one, from brandId at index
     * 0 and tag 1 up to level at index 4 and tag 5.
     */
    @SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 1)
    public String brandId = "";

    @SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String channelId = "";

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Price)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.Price, tag = 3)
    public PriceType deductionAmount = new PriceType();//抵扣金额

    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 4)
    public int chargeMode = 0;//计费模式

    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 5)
    public int level = 0;//使用限额

}
