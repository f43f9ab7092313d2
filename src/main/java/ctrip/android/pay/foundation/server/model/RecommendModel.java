/*
 * Describes one recommendation entry: display text, a category, brand and card identifiers, a
 * clickability status, a level, and optional strings for a remark, item name, bank code, a string
 * card id, detain text and a discount URL. recommendText, category and recommendStatus are the
 * only fields marked require = true in SerializeField. Protobuf lists all thirteen fields as
 * OPTIONAL, with tag equal to index plus one. The constructor sets the same realServiceCode as
 * CreditDeductionInfomationModel and MarketSection, and clone returns a typed copy or null.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class RecommendModel extends CtripBusinessBean implements Cloneable {
    public RecommendModel() {
        this.realServiceCode = "31000101";
    }

    @Override
    public RecommendModel clone() {
        // Null is returned when super.clone() throws, since the exception is only printed.
        RecommendModel o = null;
        try {
            o = (RecommendModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 1)
    public String recommendText = "";

    /**
     * cardInfoID and cardTypeID below are read according to this value: category 3 uses both,
     * category 2 only cardInfoID. Nothing in this class ties those fields to the category.
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 2)
    public int category = 0;//推荐模块类型，0：变更文案 1：已选择提示 2：已选文案 3：检测快捷支付 4:双程火车票联合购买

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    public String brandID = "";

    /**
     * Two card info ids exist, this int and the string sCardInfoId at index 10; they are set
     * separately and nothing here keeps them equal.
     */
    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 4)
    public int cardInfoID = 0;//如果推荐模块类型是2或者3，此字段存储cardinfoid

    /**
     * Uses Int4, as cardTypeID does, while category and level use Int10; only the value 6 is given
     * a meaning in the note, and nothing else in this class reads the field.
     */
    @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 5)
    public int recommendStatus = 0;//是否可点击：6 支持点击（可能会跳转到其他支付）

    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 6)
    public int cardTypeID = 0;//如果推荐模块类型是3，此字段存储cardtypeid

    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 7)
    public int level = 0;

    @SerializeField(format = "", index = 7, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 8)
    public String remark = "";//用户推荐描述

    @SerializeField(format = "", index = 8, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 9)
    public String itemname = "";

    @SerializeField(format = "", index = 9, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 10)
    public String bankcode = "";

    @SerializeField(format = "", index = 10, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 11)
    public String sCardInfoId = "";

    @SerializeField(format = "", index = 11, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 12)
    public String detainText = "";

    /**
     * hitDiscountUrl is the last field, at index 12 and tag 13. Check both numbers before adding a
     * field after it.
     */
    @SerializeField(format = "", index = 12, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 13)
    public String hitDiscountUrl = "";
}
