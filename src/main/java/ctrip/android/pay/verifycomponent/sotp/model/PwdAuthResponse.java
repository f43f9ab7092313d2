/*
 * Response bean for password-based payment verification, holding the verification inputs: result
 * code and sub-code, messages, user token, fingerprint result model, degrade-verification support
 * and data, popup text and extension data. Each field's SerializeField index runs from 0 to 9 with
 * a protobuf tag of index plus one, keeping both encodings in one order. The constructor fixes the
 * same service code that PwdAuthRequest uses, and clone returns a copy. Unlike the request, clone
 * copies nothing nested, so a copy and its source share one FingerPrintResultModel.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.server.model.FingerPrintResultModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 密码支付验证响应对象
 */
public class PwdAuthResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 1 校验结果[NONNULL]:true
     */

    @SerializeField(format = "0=成功;1=失败;21:支付密码锁定;22:支付密码不正确;23:指纹支付验证失败;",
            index = 0,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int result = 0;

    /**
     * 2 业务子码[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 1,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String subCode = "";

    /**
     * 3 校验结果描述[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 2,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String resultMessage = "";

    /**
     * 4 调试数据[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 3,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String debugMessage = "";

    /**
     * 5 用户令牌[NONNULL]:true
     */
    @SerializeField(format = "",
            index = 4,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String token = "";

    /**
     * 6 指纹识别结果信息模型[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 5,
            length = 0,
            require = false,
            serverType = "FingerPrintResult",
            type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public FingerPrintResultModel fingerPrintResultModel = new FingerPrintResultModel();

    /**
     * 7 是否支持弱验证[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 6,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Boolean)
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.BOOL, label = ProtoBufferField.Label.OPTIONAL)
    public boolean supportDegradeVerify = false;

    /**
     * 8 弱验证信息[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 7,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String degradeVerifyData = "";

    /**
     * 9 前端弹框信息[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 8,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 9, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String popPromptMsg = "";

    /**
     * 10 扩展字段[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 9,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 10, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String extendData = "";

    /**
     * Only the inherited service code is set; fields keep their declared defaults, so result
     * starts at 0 and fingerPrintResultModel is a new non-null object until deserialization
     * replaces it.
     */
    public PwdAuthResponse() {

        // Same value as PwdAuthRequest, pairing the two beans for one call.
        this.realServiceCode = "31001702";
    }

    /**
     * Copy made only by super.clone, so changing fingerPrintResultModel through the copy also
     * changes it in the original; strings and primitives are independent.
     */
    @Override
    public PwdAuthResponse clone() {

        // Remains null when super.clone throws, and that null is what the caller receives.
        PwdAuthResponse bean = null;

        try {
            bean = (PwdAuthResponse) super.clone();
        } catch (Exception e) {

            // The exception is printed and swallowed; callers see null instead.
            e.printStackTrace();
        }

        return bean;
    }

}
