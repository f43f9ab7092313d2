/*
 * Request bean for the fingerprint open/close call. Each field is serialized both by its
 * SerializeField index and by its ProtoBufferField tag, and here the tag is always the index plus
 * one. The constructor fixes the service code the bean is sent under, and clone gives a shallow
 * copy.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 指纹开通、关闭请求协议
 */
public class FingerPrintOperationRequest extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int serviceVersion = 0;

    /**
     * Platform code as listed in the format string, for example 2 for Android native; it stays 0
     * unless the caller sets it.
     */
    @SerializeField(format = "1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int platform = 0;

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String requestID = "";

    /**
     * Per the format string, 1 opens fingerprint payment and 2 closes it. The default 0 matches
     * neither, so callers set it before sending.
     */
    @SerializeField(format = "1=开通指纹;2=关闭指纹", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int opttype = 0;

    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String token = "";

    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String sourceToken = "";

    public FingerPrintOperationRequest() {
        this.realServiceCode = "31001504";
    }

    /**
     * A shallow copy covers every field, since each one is an int or an immutable String. If
     * super.clone throws, the trace is printed and null is returned.
     */
    @Override
    public FingerPrintOperationRequest clone() {
        FingerPrintOperationRequest rs = null;
        try {
            rs = (FingerPrintOperationRequest) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }
}
