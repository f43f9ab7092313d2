/*
 * Response to the convert-to-wallet call: a result code, a sub code, debug and result messages,
 * and an optional CalculateAmountGuideInfoModel holding amount guidance. clone() copies that
 * guidance block through its own clone(), which in turn replaces its nested rows and lists.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class UnifiedConvertToWalletResponse extends CtripBusinessBean implements Cloneable {

    /**
     * Per the format text, 0 means success and 1 means fault. Because the field starts at 0, a
     * response that is never filled reads as success.
     */
    @SerializeField(require = true, format = "0 = Success = 成功;" + "1 = Fault =  失败", type = SerializeType.Int4, index = 0, length = 0, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int result = 0;

    @SerializeField(type = SerializeType.Dynamic, format = "", index = 1, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String subCode = "";

    @SerializeField(type = SerializeType.Dynamic, index = 2, format = "", length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String debugMessage = "";

    /**
     * resultMessage is marked required, while subCode and debugMessage are optional.
     */
    @SerializeField(require = true, type = SerializeType.Dynamic, index = 3, format = "", length = 0, serverType = "")
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String resultMessage = "";

    /**
     * The field starts as an empty guidance model, not null; clone() still handles null here by
     * skipping the copy.
     */
    @SerializeField(type = SerializeType.NullableClass, serverType = "CalculateAmountGuideInfo", format = "", index = 4, length = 0, require = false)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public CalculateAmountGuideInfoModel calculateAmountGuideInfoModel = new CalculateAmountGuideInfoModel();


    public UnifiedConvertToWalletResponse() {
        this.realServiceCode = "31101105";
    }

    @Override
    public UnifiedConvertToWalletResponse clone() {
        UnifiedConvertToWalletResponse unifiedConvertToWalletResponse = null;
        try {
            unifiedConvertToWalletResponse = (UnifiedConvertToWalletResponse) super.clone();
            if (this.calculateAmountGuideInfoModel != null) {
                unifiedConvertToWalletResponse.calculateAmountGuideInfoModel = this.calculateAmountGuideInfoModel.clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unifiedConvertToWalletResponse;
    }
}
