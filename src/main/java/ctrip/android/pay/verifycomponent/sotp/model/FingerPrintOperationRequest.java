/*
 * Carries a request that turns fingerprint payment on or off. Per its format string, opttype 1
 * opens it and 2 closes it, and the request also sends token, sourceToken, source, fingerprint
 * type, sdata and nonce values. Every field has a SerializeField index and a ProtoBufferField tag,
 * and the tag is always one higher than the index, so both encodings list the fields in the same
 * order. Strings start as empty and ints start at 0, never null. The constructor fixes the service
 * code, which FingerPrintOperationResponse also uses, and clone gives a field-by-field copy.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 指纹操作
 */
public class FingerPrintOperationRequest extends CtripBusinessBean implements Cloneable{
    //服务版本号
    @SerializeField(format="", index=0, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int serviceVersion = 0;

    //终端平台类型
    @SerializeField(format="1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index=1, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.INT32)
    public int platform = 0;

    //接口请求ID
    @SerializeField(format="", index=2, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String requestID = "";

    //指纹操作类型：1 开通 2 关闭
    @SerializeField(format="1=开通指纹;2=关闭指纹", index=3, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 4, type = ProtoBufferField.Datatype.INT32)
    public int opttype = 0;

    //token
    @SerializeField(format="", index=4, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String token = "";

    // 指纹加密使用的sourceToken
    @SerializeField(format="", index=5, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String sourceToken = "";

    // 来源
    @SerializeField(format="", index=6, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String source = "";

    // 指纹类型
    @SerializeField(format="", index=7, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 8, type = ProtoBufferField.Datatype.INT32)
    public int fingerPrintType = 0;

    // 指纹开通sdata加密信息
    @SerializeField(format="", index=8, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 9, type = ProtoBufferField.Datatype.STRING)
    public String sdata = "";

    // 生物信息nonce
    @SerializeField(format="", index=9, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 10, type = ProtoBufferField.Datatype.STRING)
    public String nonce = "";

    /**
     * Each new instance gets the inherited realServiceCode here, so code that builds the request
     * with new never has to set it by hand.
     */
    public FingerPrintOperationRequest() {
        realServiceCode = "31001504";
    }

    @Override
    public FingerPrintOperationRequest clone() {
        // Starts as null so that a failing super.clone() leaves null as the return value.
        FingerPrintOperationRequest cloned = null;
        try {
            // A shallow field copy is enough here, because every field is a primitive or an
            // immutable String and there is no nested model to copy separately.
            cloned = (FingerPrintOperationRequest) super.clone();
        } catch (Exception e) {
            // The exception is only printed, not rethrown. The method then returns null, so any
            // caller that clones must be ready for a null result.
            e.printStackTrace();
        }
        return cloned;
    }
}
