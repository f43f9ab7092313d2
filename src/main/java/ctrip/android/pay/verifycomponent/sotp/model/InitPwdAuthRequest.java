/*
 * Builds the request that fetches the password input page setup. It sends service version,
 * platform, device information, request ID and key GUID, plus optional biometric source,
 * sourceToken, fingerprint type and auth type. Here serviceVersion, platform, requestID and
 * keyGUID are marked require=true. deviceInfoModel is a nested PayDeviceInformationModel that is
 * created eagerly and serialized as a nullable class and a protobuf message. authType uses
 * SerializeType.Int10 but is tagged INT32 for protobuf, and the tag is always the index plus one.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 获取六位密码或数字密码输入页面及密码类型信息
 */
public class InitPwdAuthRequest extends CtripBusinessBean implements Cloneable{
    //服务版本号
    @SerializeField(format="", index=0, length=0, require=true, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int serviceVersion = 0;

    //终端平台类型
    @SerializeField(format="1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index=1, length=0, require=true, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.INT32)
    public int platform = 0;

    //设备相关信息
    @SerializeField(format="", index=2, length=0, require=false, serverType="PayDeviceInformation", type=SerializeType.NullableClass)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.MESSAGE)
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();

    //接口请求ID
    @SerializeField(format="", index=3, length=0, require=true, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String requestID = "";

    // 密钥GUID
    @SerializeField(format="", index=4, length=0, require=true, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String keyGUID = "";

    // 生物信息接口服务端来源
    @SerializeField(format="", index=5, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String source = "";

    // 生物信息sourceToken
    @SerializeField(format="", index=6, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String sourceToken = "";

    // 指纹类型
    @SerializeField(format="", index=7, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 8, type = ProtoBufferField.Datatype.INT32)
    public int fingerPrintType = 0;

    // 验证类型
    @SerializeField(format="", index=8, length=0, require=false, serverType="", type=SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 9, type = ProtoBufferField.Datatype.INT32)
    public int authType = 0;

    /**
     * Sets realServiceCode to the same string that InitPwdAuthResponse uses.
     */
    public InitPwdAuthRequest() {
        realServiceCode = "31001503";
    }

    @Override
    public InitPwdAuthRequest clone() {
        InitPwdAuthRequest cloned = null;
        try {
            // After this shallow copy, the clone and the original still point at the same
            // deviceInfoModel object until the next step replaces it.
            cloned = (InitPwdAuthRequest) super.clone();
            // deviceInfoModel is public and may have been set to null. In that case the copy
            // simply keeps null.
            if (deviceInfoModel != null) {
                // Swaps the shared reference for the result of the nested model's own clone().
                cloned.deviceInfoModel = deviceInfoModel.clone();
            }
        } catch (Exception e) {
            // If super.clone() fails, null is returned. If only the nested clone fails, cloned is
            // already set, so the half-finished copy is returned still sharing deviceInfoModel.
            e.printStackTrace();
        }
        return cloned;
    }
}
