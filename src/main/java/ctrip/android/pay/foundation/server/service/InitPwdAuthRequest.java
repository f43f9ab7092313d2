/*
 * Request bean carrying the platform, nested device info, a request id, a key GUID and source
 * fields; the constructor fixes its service code. serviceVersion, platform, requestID and keyGUID
 * are marked require=true for SerializeField, while every protobuf label is OPTIONAL. Each tag is
 * the index plus one, so keyGUID is index 4 and tag 5. clone also copies the nested device info
 * object.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class InitPwdAuthRequest extends CtripBusinessBean implements Cloneable {

    public InitPwdAuthRequest() {
        this.realServiceCode = "31001503";
    }

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int serviceVersion = 0;
    @SerializeField(format = "1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int platform = 0;
    /**
     * Starts as an empty model so callers can fill its fields in place. It is declared
     * NullableClass for SerializeField, with server type PayDeviceInformation.
     */
    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "PayDeviceInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();
    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String requestID = "";
    @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String keyGUID = "";
    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String source = "";
    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String sourceToken = "";

    /**
     * Gives the copy its own device info model. If the nested clone throws after super.clone has
     * succeeded, the copy is still returned but shares the original model. If super.clone itself
     * throws, null is returned.
     */
    @Override
    public InitPwdAuthRequest clone() {
        InitPwdAuthRequest rs = null;
        try {
            rs = (InitPwdAuthRequest) super.clone();
            if (this.deviceInfoModel != null) {
                rs.deviceInfoModel = this.deviceInfoModel.clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }
}
