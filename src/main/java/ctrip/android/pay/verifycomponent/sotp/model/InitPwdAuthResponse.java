/*
 * Holds the reply that sets up the password input page. It carries result codes and messages, a
 * nested TouchPayInformationModel, a nonce, protocol title and URL, and title and subtitle texts.
 * It also has int flags such as openTouchPay, hideTouchPanel and showSelectionBox, plus a
 * background color, a forgotten-password page URL, A/B test info, a keyboard title and
 * degrade-verification settings. Indexes run from 0 to 19, and each tag is one above its index.
 * result, nonce and protocolUrl are the required fields. The constructor shares its service code
 * with InitPwdAuthRequest. clone copies only touchPayInfoModel deeply, because every other field
 * is a primitive or a String.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.server.model.TouchPayInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 获取六位密码或数字密码输入页面及密码类型信息返回
 */
public class InitPwdAuthResponse extends CtripBusinessBean implements Cloneable{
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

    //TouchPay 信息
    @SerializeField(format="", index=4, length=0, require=false, serverType="TouchPayInformation", type=SerializeType.NullableClass)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.MESSAGE)
    public TouchPayInformationModel touchPayInfoModel = new TouchPayInformationModel();

    //密钥nonce
    @SerializeField(format="", index=5, length=0, require=true, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String nonce = "";

    //协议标题及协议页面H5 URL
    @SerializeField(format="", index=6, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String protocolTitle = "";

    /**
     * protocolUrl is covered by the same comment as protocolTitle above. Unlike the title, it is
     * marked require=true, and it is carried as a plain string.
     */
    @SerializeField(format="", index=7, length=0, require=true, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 8, type = ProtoBufferField.Datatype.STRING)
    public String protocolUrl = "";

    //是否默认开启TouchPay
    @SerializeField(format="", index=8, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 9, type = ProtoBufferField.Datatype.INT32)
    public int openTouchPay = 0;

    //标题
    @SerializeField(format="", index=9, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 10, type = ProtoBufferField.Datatype.STRING)
    public String title = "";

    //子标题
    @SerializeField(format="", index=10, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 11, type = ProtoBufferField.Datatype.STRING)
    public String subTitle = "";

    //隐藏密码输入框 和 键盘
    @SerializeField(format="", index=11, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 12, type = ProtoBufferField.Datatype.INT32)
    public int hideTouchPanel = 0;

    //自定义背景色
    @SerializeField(format="", index=12, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 13, type = ProtoBufferField.Datatype.STRING)
    public String backgroundColor = "";

    //忘记密码页面
    @SerializeField(format="", index=13, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 14, type = ProtoBufferField.Datatype.STRING)
    public String forgotPasswordUrl = "";

    //是否展示静默支付展开/折叠框
    @SerializeField(format="", index=14, length=0, require=false, serverType="", type=SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 15, type = ProtoBufferField.Datatype.INT32)
    public int showSelectionBox = 0;

    //6位密码对应Native模块状态
    @SerializeField(format="", index=15, length=0, require=false, serverType="", type=SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 16, type = ProtoBufferField.Datatype.INT32)
    public int pwdModuleStatus = 0;

    //ab测试成员信息
    @SerializeField(format="", index=16, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 17, type = ProtoBufferField.Datatype.STRING)
    public String abTestInfo = "";

    //键盘title
    @SerializeField(format="", index=17, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 18, type = ProtoBufferField.Datatype.STRING)
    public String keyboardTitle = "";

    //是否支持降级风控方案
    @SerializeField(format="", index=18, length=0, require=false, serverType="", type=SerializeType.Boolean)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 19, type = ProtoBufferField.Datatype.BOOL)
    public boolean supportDegradeVerify = false;

    /**
     * Goes with supportDegradeVerify just above. It is optional, and it starts as an empty string
     * in the same way the flag starts as false.
     */
    @SerializeField(format="", index=19, length=0, require=false, serverType="", type=SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 20, type = ProtoBufferField.Datatype.STRING)
    public String degradeVerifyData = "";

    /**
     * Sets realServiceCode to the same string as InitPwdAuthRequest, so a change here should be
     * matched there.
     */
    public InitPwdAuthResponse() {
        realServiceCode = "31001503";
    }

    @Override
    public InitPwdAuthResponse clone() {
        InitPwdAuthResponse cloned = null;
        try {
            // This shallow copy leaves touchPayInfoModel shared with the original until it is
            // replaced below. All other nineteen fields need nothing more.
            cloned = (InitPwdAuthResponse) super.clone();
            // touchPayInfoModel is public and nullable in serialization, so a null model is left
            // as null in the copy instead of being cloned.
            if (touchPayInfoModel != null) {
                // Replaces the shared reference with the result of TouchPayInformationModel's own
                // clone().
                cloned.touchPayInfoModel = touchPayInfoModel.clone();
            }
        } catch (Exception e) {
            // A failed super.clone() gives null. A failure inside the nested clone returns the
            // already-made copy, which still shares touchPayInfoModel with the original.
            e.printStackTrace();
        }
        return cloned;
    }
}
