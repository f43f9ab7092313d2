/*
 * Carries the notice sent to the server when the user picks forgotten password. It sends service
 * version, platform, request ID, a nested device information model and a nonce, and
 * serviceVersion, platform and nonce are marked required. Each tag is one above its index. The
 * constructor sets the service code shared with PwdAuthForgotPwdResponse. clone copies
 * deviceInfoModel through its own clone, the same way InitPwdAuthRequest does.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 忘记密码，通知服务端
 */
public class PwdAuthForgotPwdRequest extends CtripBusinessBean implements Cloneable {
    //服务版本号
    @SerializeField(format="", index=0, length=0, require=true, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int serviceVersion = 0;

    //终端平台类型
    @SerializeField(format="1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index=1, length=0, require=true, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.INT32)
    public int platform = 0;

    //接口请求ID
    @SerializeField(format="", index=2, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String requestID = "";

    //设备相关信息
    @SerializeField(format="", index=3, length=0, require=false, serverType="PayDeviceInformation", type=SerializeType.NullableClass)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 4, type = ProtoBufferField.Datatype.MESSAGE)
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();

    //密钥nonce
    @SerializeField(format="", index=4, length=0, require=true, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String nonce = "";

    /**
     * PwdAuthForgotPwdResponse sets the same realServiceCode string.
     */
    public PwdAuthForgotPwdRequest() {
        realServiceCode = "31001506";
    }

    @Override
    public PwdAuthForgotPwdRequest clone() {
        PwdAuthForgotPwdRequest cloned = null;
        try {
            // This shallow copy shares deviceInfoModel with the original until the next lines
            // replace it.
            cloned = (PwdAuthForgotPwdRequest) super.clone();
            // A null device model stays null in the copy.
            if (deviceInfoModel != null) {
                // Replaces the shared reference with the nested model's own clone() result.
                cloned.deviceInfoModel = deviceInfoModel.clone();
            }
        } catch (Exception e) {
            // If super.clone() fails, the method returns null. If only the nested clone fails, it
            // returns the copy still sharing deviceInfoModel.
            e.printStackTrace();
        }
        return cloned;
    }
}
