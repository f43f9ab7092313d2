/*
 * Response bean for the same service code as InitPwdAuthRequest, mapped through SerializeField
 * indexes 0 to 15 and protobuf tags 1 to 16. It carries the outcome (result, subCode and two
 * messages) and a nested touch pay information model. It also holds a nonce, a protocol title and
 * URL, display texts, a background color, a forgot-password URL and several status flags. clone
 * deep-copies only the touch pay model; every other field is a primitive or a String.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class InitPwdAuthResponse extends CtripBusinessBean implements Cloneable {

    public InitPwdAuthResponse() {
        this.realServiceCode = "31001503";
    }

    /**
     * Per its format string, 0 means success and 1 failure. Because the default is also 0, a bean
     * whose result is never assigned reads as success.
     */
    @SerializeField(format = "0 = Success = 成功;1 = Fail = 失败;", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int result = 0;
    @SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String subCode = "";
    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String resultMessage = "";
    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String debugMessage = "";
    /**
     * Starts as an empty model rather than null, so readers can use it directly unless something
     * assigns null to it.
     */
    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "TouchPayInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public TouchPayInformationModel touchPayInfoModel = new TouchPayInformationModel();
    /**
     * Along with result and protocolUrl, this is one of the three fields marked require=true for
     * SerializeField.
     */
    @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String nonce = "";
    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String protocolTitle = "";
    @SerializeField(format = "", index = 7, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String protocolUrl = "";
    /**
     * openTouchPay and hideTouchPanel are plain ints with no codes listed in their format strings;
     * both default to 0.
     */
    @SerializeField(format = "", index = 8, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 9, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int openTouchPay = 0;
    @SerializeField(format = "", index = 9, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 10, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String title = "";
    @SerializeField(format = "", index = 10, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 11, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String subTitle = "";
    @SerializeField(format = "", index = 11, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 12, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int hideTouchPanel = 0;
    @SerializeField(format = "", index = 12, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 13, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String backgroundColor = "";
    @SerializeField(format = "", index = 13, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 14, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String forgotPasswordUrl = "";
    @SerializeField(format = "", index = 14, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(tag = 15, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String showSelectionBox = "";
    /**
     * The only field declared as SerializeType.Int10; it defaults to 0.
     */
    @SerializeField(format = "", index = 15, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(tag = 16, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int pwdModuleStatus = 0;

    /**
     * Deep-copies the touch pay model. If that nested clone throws after super.clone has
     * succeeded, the copy is returned sharing the original model. If super.clone throws, null is
     * returned.
     */
    @Override
    public InitPwdAuthResponse clone() {
        InitPwdAuthResponse rs = null;
        try {
            rs = (InitPwdAuthResponse) super.clone();
            if (this.touchPayInfoModel != null) {
                rs.touchPayInfoModel = this.touchPayInfoModel.clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }
}
