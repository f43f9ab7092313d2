/*
 * Holds the reply to the forgotten-password notice. It has a required result code (0 success, 1
 * fail per its format), subCode, result and debug messages, and the booleans showSelectBox and
 * supportDegradeVerify with degradeVerifyData. InitPwdAuthResponse carries the selection-box
 * setting as an Int4 called showSelectionBox, but here it is a Boolean called showSelectBox. Code
 * that reads both replies must therefore handle the two forms. Each tag is one above its index.
 * clone makes a plain shallow copy.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 忘记密码，通知服务端 返回
 */
public class PwdAuthForgotPwdResponse extends CtripBusinessBean implements Cloneable{
    //结果码
    @SerializeField(format="0=成功;1=失败", index=0, length=0, require=true, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int result = 0;

    //子结果码
    @SerializeField(format="", index=1, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.STRING)
    public String subCode = "";

    //结果信息
    @SerializeField(format="", index=2, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String resultMessage = "";

    //调试信息
    @SerializeField(format="", index=3, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String debugMessage = "";

    //是否展示静默支付展开/折叠框
    @SerializeField(format="", index=4, length=0, require=false, serverType="", type=SerializeType.Boolean)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.BOOL)
    public boolean showSelectBox = false;

    //是否支持风控降级验证
    @SerializeField(format="", index=5, length=0, require=false, serverType="", type=SerializeType.Boolean)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 6, type = ProtoBufferField.Datatype.BOOL)
    public boolean supportDegradeVerify = false;

    /**
     * Pairs with supportDegradeVerify above it. The field is optional and starts as an empty
     * string.
     */
    @SerializeField(format="", index=6, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String degradeVerifyData = "";

    /**
     * Sets the same realServiceCode as PwdAuthForgotPwdRequest.
     */
    public PwdAuthForgotPwdResponse() {
        realServiceCode = "31001506";
    }

    @Override
    public PwdAuthForgotPwdResponse clone() {
        PwdAuthForgotPwdResponse cloned = null;
        try {
            // A shallow copy is enough, because all seven fields are primitives or Strings.
            cloned = (PwdAuthForgotPwdResponse) super.clone();
        } catch (Exception e) {
            // The exception is printed and swallowed, so clone returns null in that case.
            e.printStackTrace();
        }
        return cloned;
    }
}
