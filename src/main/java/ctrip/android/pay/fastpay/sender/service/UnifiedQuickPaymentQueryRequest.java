/*
 * Describes a two-field query request, a requestId and a payToken, as a bean for the same two
 * serializers. The constructor assigns the service code that the base bean carries.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class UnifiedQuickPaymentQueryRequest extends CtripBusinessBean implements Cloneable {
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 1, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     requestId          = "";
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     payToken              = "";
    
    public UnifiedQuickPaymentQueryRequest(){
        realServiceCode = "31103701";
    }

    /**
     * Both fields are strings, so the field-by-field copy from super.clone already gives an
     * independent object. On an exception the stack trace is printed and null is returned.
     */
    @Override
    public UnifiedQuickPaymentQueryRequest clone(){
        UnifiedQuickPaymentQueryRequest clone = null;
        try {
            clone = (UnifiedQuickPaymentQueryRequest)super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }
}
