/*
 * Holds the reply to the fingerprint open or close request. It has a result code, which is the
 * only required field (0 success and 1 fail per its format). It also has subCode, result and debug
 * messages, and keyGuid and publicKey strings. Fields keep the same pairing as the request, with
 * each tag one above its index. The constructor sets the same service code as
 * FingerPrintOperationRequest, and clone makes a shallow copy.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 指纹
 */
public class FingerPrintOperationResponse extends CtripBusinessBean implements Cloneable{
    //结果码
    @SerializeField(format="0 = Success = 成功;1 = Fail = 失败;", index=0, length=0, require=true, serverType="", type=SerializeType.Int4)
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

    //guid
    @SerializeField(format="", index=4, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String keyGuid = "";

    //公钥
    @SerializeField(format="", index=5, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String publicKey = "";

    /**
     * Uses the same realServiceCode string as FingerPrintOperationRequest.
     */
    public FingerPrintOperationResponse() {
        realServiceCode = "31001504";
    }

    @Override
    public FingerPrintOperationResponse clone() {
        FingerPrintOperationResponse cloned = null;
        try {
            // A shallow copy suffices, since all six fields are primitives or Strings.
            cloned = (FingerPrintOperationResponse) super.clone();
        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned instead of a copy.
            e.printStackTrace();
        }
        return cloned;
    }
}
