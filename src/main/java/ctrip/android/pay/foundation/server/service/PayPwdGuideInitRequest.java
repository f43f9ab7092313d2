/*
 * Request bean for the payment-password guide setup call. It carries the required token used to
 * set a payment password, plus optional page source and extension strings. Fields are serialized
 * by index and by protobuf tag, where the tag is the index plus one, and the constructor fixes the
 * service code.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PayPwdGuideInitRequest extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "设置支付密码token", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String token = "";
    @SerializeField(format = "来源", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String pageSource = ""; //来源
    @SerializeField(format = "扩展字段", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String extend = ""; //扩展字段

    public PayPwdGuideInitRequest() {
        this.realServiceCode = "32007002";
    }

    /**
     * A shallow copy is enough for three String fields. If super.clone throws, the trace is
     * printed and null is returned.
     */
    @Override
    public PayPwdGuideInitRequest clone() {
        PayPwdGuideInitRequest rs = null;
        try {
            rs = (PayPwdGuideInitRequest) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }
}
