/*
 * Response bean for the verification-code send call: the integer result rc and the message rmsg
 * each carry a positional SerializeField index and a protobuf tag one higher, and clone gives a
 * copy.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 验证码响应
 */
public class PaySendVerifyCodeResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 1 操作结果[NONNULL]:true
     */

    @SerializeField(format = "操作结果",
            index = 0,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int rc = 0;

    /**
     * 2 错误信息描述[NONNULL]:true
     */
    @SerializeField(format = "错误信息描述",
            index = 1,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String rmsg = "";

    public PaySendVerifyCodeResponse() {
        // realServiceCode is inherited from CtripBusinessBean and set on every new instance, so
        // clones and deserialized beans built through this constructor carry the same service
        // code.
        this.realServiceCode = "32001301";
    }

    @Override
    public PaySendVerifyCodeResponse clone() {
        // Stays null if super.clone throws, so callers receive null instead of an exception.
        PaySendVerifyCodeResponse bean = null;
        try {
            bean = (PaySendVerifyCodeResponse) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }
}
