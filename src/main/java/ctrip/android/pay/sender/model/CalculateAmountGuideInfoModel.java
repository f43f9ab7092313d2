/*
 * Holds the amount guidance block carried in the convert-to-wallet response. It has a guide type,
 * a title, two remarks, a list of amount rows, three single amount rows and a list of buttons.
 * Each field carries both a SerializeField index and a ProtoBufferField tag, with the tag always
 * one above the index. clone() gives the copy its own nested rows and lists instead of the ones
 * from super.clone().
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.util.PayBusinessListUtil;

import java.util.ArrayList;

public class CalculateAmountGuideInfoModel extends CtripBusinessBean implements Cloneable {

    /**
     * The format text lists guide type values 2 and 3; the field starts at 0, a value the format
     * text does not list. Index and tag order place every field for both serializers, so
     * renumbering any of these annotations changes how messages map onto fields.
     */
    @SerializeField(format = "2.全额礼品卡;3.提醒用户有钱包金额可使用", index = 0, require = true, type = SerializeType.Int4, length = 0, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int calculateAmountGuideType = 0;

    @SerializeField(format = "", index = 1, require = true, type = SerializeType.Dynamic, length = 0, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String title = "";

    @SerializeField(index = 2, type = SerializeType.Dynamic, format = "", length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String remark1 = "";

    @SerializeField(index = 3, type = SerializeType.Dynamic, format = "", length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String remark2 = "";

    @SerializeField(type = SerializeType.List, serverType = "GuideAmountInfo", format = "", index = 4, length = 0, require = false)
    @ProtoBufferField(tag = 5, label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE)
    public ArrayList<GuideAmountInfoModel> amountInfosList = new ArrayList<>();

    @SerializeField(index = 5, serverType = "GuideAmountInfo", type = SerializeType.NullableClass, format = "", length = 0, require = false)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public GuideAmountInfoModel orderAmountInfoModel = new GuideAmountInfoModel();

    /**
     * Unlike the other two single amount rows, this one is marked require = true.
     */
    @SerializeField(index = 6, require = true, serverType = "GuideAmountInfo", type = SerializeType.NullableClass, format = "", length = 0)
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public GuideAmountInfoModel walletTotalAmountInfoModel = new GuideAmountInfoModel();

    @SerializeField(index = 7, serverType = "GuideAmountInfo", type = SerializeType.NullableClass, format = "", length = 0, require = false)
    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public GuideAmountInfoModel stillPayAmountInfoModel = new GuideAmountInfoModel();

    @SerializeField(type = SerializeType.List, serverType = "GuideButtonInfo", format = "", index = 8, length = 0, require = false)
    @ProtoBufferField(tag = 9, label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE)
    public ArrayList<GuideButtonInfoModel> guideButtonInfosList = new ArrayList<>();

    public CalculateAmountGuideInfoModel() {
        // Uses the same realServiceCode value as every other model in this package.
        this.realServiceCode = "31101105";
    }

    @Override
    public CalculateAmountGuideInfoModel clone() {
        CalculateAmountGuideInfoModel calculateAmountGuideInfoModel = null;
        try {
            calculateAmountGuideInfoModel = (CalculateAmountGuideInfoModel) super.clone();
            // The list is replaced by the result of PayBusinessListUtil.cloneList rather than kept
            // from super.clone().
            calculateAmountGuideInfoModel.amountInfosList = PayBusinessListUtil.cloneList(this.amountInfosList);
            // Each nested row is cloned only when it is non-null, so a null row stays null in the
            // copy instead of causing a NullPointerException.
            if (this.orderAmountInfoModel != null) {
                calculateAmountGuideInfoModel.orderAmountInfoModel = this.orderAmountInfoModel.clone();
            }
            if (this.walletTotalAmountInfoModel != null) {
                calculateAmountGuideInfoModel.walletTotalAmountInfoModel = this.walletTotalAmountInfoModel.clone();
            }
            if (this.stillPayAmountInfoModel != null) {
                calculateAmountGuideInfoModel.stillPayAmountInfoModel = this.stillPayAmountInfoModel.clone();
            }
            calculateAmountGuideInfoModel.guideButtonInfosList = PayBusinessListUtil.cloneList(this.guideButtonInfosList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calculateAmountGuideInfoModel;
    }
}
