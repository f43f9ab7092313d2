/*
 * Request bean for password-based payment verification, holding the verification inputs: version
 * and platform, request ID, encrypted body, fingerprint data and flags, source token, auth type,
 * merchant, phone, SMS code, face token, degrade flag and nonce. Every field has a SerializeField
 * index from 0 to 15 and a protobuf tag that is always that index plus one, so the positional and
 * protobuf encodings list fields in the same order. Fields start as 0, empty string, false or a
 * fresh TouchPayInfoModel, so a new request has no null fields. The constructor fixes the service
 * code, and clone copies the one nested model so a copy can be changed without touching the
 * original.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.server.model.TouchPayInfoModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 密码支付验证请求对象
 * <p>
 * (接口31001702)
 */
public class PwdAuthRequest extends CtripBusinessBean implements Cloneable {


    /**
     * Returns a copy whose primitives and strings come from the field-by-field copy made by
     * super.clone; strings are immutable, so sharing them is harmless, but touchPayInfoModel is a
     * mutable object and gets its own copy below.
     */
    @Override
    public PwdAuthRequest clone() {

        PwdAuthRequest bean = null;

        try {
            // After this line bean and this point to the same TouchPayInfoModel until the next
            // step replaces it.
            bean = (PwdAuthRequest) super.clone();

            // A null nested model stays null in the copy; only a non-null one is cloned.
            if (this.touchPayInfoModel != null) {
                // Without this, editing the copy's fingerprint data would also change the original
                // request's.
                bean.touchPayInfoModel = this.touchPayInfoModel.clone();
            }
        } catch (Exception e) {

            // Any exception is only printed: if super.clone fails the method returns null, and if
            // the nested clone fails the method returns the copy, which still shares the original
            // touchPayInfoModel.
            e.printStackTrace();
        }

        // Callers must handle a null result, since no exception reaches them.
        return bean;
    }

    /**
     * 1 服务版本号[NONNULL]:true
     */

    @SerializeField(format = "",
            index = 0,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Int4)
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int serviceVersion = 0;

    /**
     * 2 平台信息[NONNULL]:true
     */

    @SerializeField(format = "1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid",
            index = 1,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Int4)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int platform = 0;

    /**
     * 3 请求ID[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 2,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String requestID = "";

    /**
     * 4 密文信息体[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 3,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String sdata = "";

    /**
     * 5 手机指纹识别支付信息[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 4,
            length = 0,
            require = false,
            serverType = "TouchPayInfo",
            type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public TouchPayInfoModel touchPayInfoModel = new TouchPayInfoModel();

    /**
     * 6 是否支持指纹支付[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 5,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Boolean)
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.BOOL, label = ProtoBufferField.Label.OPTIONAL)
    public boolean fingerPrintOn = false;

    /**
     * 7 payToken对应的接入来源[NONNULL]:false
     */
    @SerializeField(format = "327.0",
            index = 6,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String source = "";

    /**
     * 8 带出来源token的payToken[NONNULL]:false
     */
    @SerializeField(format = "327.0",
            index = 7,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String sourceToken = "";

    /**
     * 9 手机是否支持指纹识别支付[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 8,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Int4)
    @ProtoBufferField(tag = 9, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int fingerPrintOnType = 0;

    /**
     * 10 支付验证方式[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 9,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Int10)
    @ProtoBufferField(tag = 10, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int authType = 0;

    /**
     * 11 商家ID[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 10,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 11, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String merchantId = "";

    /**
     * 12 手机号[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 11,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 12, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String phoneNo = "";

    /**
     * 13 短信验证码[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 12,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 13, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String smsCode = "";

    /**
     * 14 人脸识别token[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 13,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 14, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String faceRegToken = "";

    /**
     * 15 弱验切换标志位[NONNULL]:false
     */
    @SerializeField(format = "",
            index = 14,
            length = 0,
            require = false,
            serverType = "",
            type = SerializeType.Boolean)
    @ProtoBufferField(tag = 15, type = ProtoBufferField.Datatype.BOOL, label = ProtoBufferField.Label.OPTIONAL)
    public boolean degradeVerify = false;

    /**
     * 16 随机数[NONNULL]:true
     */
    @SerializeField(format = "",
            index = 15,
            length = 0,
            require = true,
            serverType = "",
            type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 16, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String nonce = "";



    /**
     * Every field keeps its declared default; only the inherited service code is set here.
     */
    public PwdAuthRequest() {

        // PwdAuthResponse sets the same code, so a request and its response bean name the same
        // service.
        this.realServiceCode = "31001702";
    }


}
