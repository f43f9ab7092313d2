/*
 * Holds the response of one payment verification service call as a serializable bean; each public
 * field carries both a protobuf tag and a serializer index. The constructor fixes the service code
 * that the bean is tied to, and callers read the result code, messages, coupon amount and guide
 * list after the framework fills them.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.PayGuideInfoModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

import java.util.ArrayList;

public class UpmpVerifyResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 返回结果码
     */
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32,
            label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(index = 0, require = true, type = SerializeType.Int4, format = "0=\u6210\u529f1=\u5931\u8d25")
    public int resultCode = 0;

    /**
     * 前端可展示的返回编码
     */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING,
            label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(index = 1, require = true, type = SerializeType.Dynamic)
    public String subCode = "";

    /**
     * 返回信息描述
     */
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING,
            label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(index = 2, require = true, type = SerializeType.Dynamic)
    public String resultMessage = "";


    /**
     * 调试信息
     */
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING,
            label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(index = 3, require = true, type = SerializeType.Dynamic)
    public String debugMessage = "";

    /**
     * 立减信息
     */
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(index = 4, require = false, type = SerializeType.Int10)
    public int couponAmout = 0;

    /**
     * Protobuf tag 6 is repeated and maps to the serializer's list type. Across all six fields the
     * protobuf tag runs one above the serializer index (tags 1 to 6, indexes 0 to 5). The list
     * starts empty rather than null.
     */
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.MESSAGE,
            label = ProtoBufferField.Label.REPEATED)
    @SerializeField(index = 5, require = true, type = SerializeType.List, serverType = "PayGuideInfo")
    public ArrayList<PayGuideInfoModel> guideInfos = new ArrayList<>();

    /**
     * Sets the inherited realServiceCode on every new instance, so each response object carries
     * the same service code without callers setting it.
     */
    public UpmpVerifyResponse() {
        //服务实际code
        this.realServiceCode = "31002306";
    }

    @Override
    public UpmpVerifyResponse clone() {
        // Stays null if super.clone throws: the exception trace is printed and null is returned,
        // so callers must null-check the copy.
        UpmpVerifyResponse o = null;
        try {
            o = (UpmpVerifyResponse) super.clone();
        } catch (Exception E) {
            E.printStackTrace();
        }
        return o;
    }
}
