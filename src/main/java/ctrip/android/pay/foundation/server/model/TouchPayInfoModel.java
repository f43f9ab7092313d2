/*
 * A bean that carries device information, a key GUID, a token, a fingerprint type and a token
 * source. Each field is annotated with its protobuf tag and its serializer index and type, so the
 * two encodings read the fields in matching order. Every instance gets a fixed realServiceCode in
 * its constructor, and clone returns a copy typed as this class.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class TouchPayInfoModel extends CtripBusinessBean implements Cloneable {
    /**
     * The device information defaults to a new empty model rather than null.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.MESSAGE, tag = 1)
    @SerializeField(index = 0, length = 0, require = false, format = "", serverType = "PayDeviceInformation", type = SerializeType.NullableClass)
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();

    /**
     * keyGUID and token are marked required and start as empty strings, so they are never null
     * after construction.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    @SerializeField(index = 1, length = 0, require = true, format = "", serverType = "", type = SerializeType.Dynamic)
    public String keyGUID = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    @SerializeField(index = 2, length = 0, require = true, format = "", serverType = "", type = SerializeType.Dynamic)
    public String token = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 4)
    @SerializeField(index = 3, length = 0, require = false, format = "", serverType = "", type = SerializeType.Int4)
    public int fingerPrintType = 0;

    /**
     * The token source defaults to "PAY" unless a caller sets another value.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 5)
    @SerializeField(index = 4, length = 0, require = false, format = "", serverType = "", type = SerializeType.Dynamic)
    public String tokenSource = "PAY";

    public TouchPayInfoModel() {
        realServiceCode = "31000303";
    }

    @Override
    public TouchPayInfoModel clone() {
        // The class implements Cloneable, so the checked exception is not expected. It is wrapped
        // in an unchecked one, which means callers need no try block.
        try {
            return (TouchPayInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
