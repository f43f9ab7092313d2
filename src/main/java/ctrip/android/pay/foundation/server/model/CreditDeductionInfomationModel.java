/*
 * Describes a credit deduction option: brand and channel ids, a display name, a status, the
 * deduction amount, rule and failure texts, a charge mode, a level and a member marketing string.
 * Every field is optional in both serialization schemes. Strings start as empty rather than null,
 * numbers start at zero, and each instance gets its own fresh PriceType for the amount. The
 * constructor sets the inherited realServiceCode to the same code that MarketSection and
 * RecommendModel use, and clone returns a typed copy or null.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class CreditDeductionInfomationModel extends CtripBusinessBean implements Cloneable {
    public CreditDeductionInfomationModel() {
        this.realServiceCode = "31000101";
    }

    @Override
    public CreditDeductionInfomationModel clone() {
        // Stays null when super.clone() throws, because the catch only prints the stack trace; the
        // caller receives null rather than an exception.
        CreditDeductionInfomationModel o = null;
        try {
            o = (CreditDeductionInfomationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * The SerializeField index and the protobuf tag run in step, with tag equal to index plus one,
     * from brandId (index 0, tag 1) to memberInfo (index 9, tag 10). A new field would take index
     * 10 and tag 11 to keep that pattern.
     */
    @SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 1)
    public String brandId = "";

    @SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String channelId = "";

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    public String brandName = "";//品牌名称

    /**
     * Only 0 and 1 are named in the note, and this class does no range check, so any other int is
     * carried as it is.
     */
    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 4)
    public int status = 0;//状态：0:正常，1:卡状态异常

    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Price)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.Price, tag = 5)
    public PriceType deductionAmount = new PriceType();//抵扣金额

    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 6)
    public String deductionRule = "";//抵扣规则描述

    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 7)
    public String deductionTip = "";//失败时提示

    @SerializeField(format = "", index = 7, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 8)
    public int chargeMode = 0;//计费模式

    @SerializeField(format = "", index = 8, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 9)
    public int level = 0;//使用限额

    /**
     * 会员营销信息
     */
    @SerializeField(format = "", index = 9, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 10)
    public String memberInfo = "";


}
