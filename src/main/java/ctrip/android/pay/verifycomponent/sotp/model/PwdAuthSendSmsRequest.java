/*
 * Holds the request fields for a password-authentication service call; the documented phone number
 * field is where the SMS verification code is sent. Each public field carries two annotations: a
 * protobuf tag and a positional serialization index. These two numberings must stay in step when
 * fields are added or reordered. The constructor fixes the service code, which the response bean
 * of this service also uses. clone copies the bean through super.clone.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PwdAuthSendSmsRequest extends CtripBusinessBean implements Cloneable{
	/**
	 * Protobuf tags run one above the serialization index (tag 1 with index 0, tag 2 with index 1,
	 * and so on). Serviceversion, platform and nonce are marked required for serialization,
	 * although all tags are declared optional.
	 */
	@ProtoBufferField(tag=1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
	public int serviceVersion = 0;
	/**
	 * 1=IOS_Native;
2=Android_Native;
3=IOS_Hybrid;
4=Android_Hybrid;
5=H5;
6=WindowsPhone_Native;
7=WindowsPhone_Hybrid
	 */
	@ProtoBufferField(tag=2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "1=IOS_Native;2=Android_Native;3=IOS_Hybrid;4=Android_Hybrid;5=H5;6=WindowsPhone_Native;7=WindowsPhone_Hybrid", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Int4)
	public int platform = 0;
	/**
	 * String fields start as empty strings, so an unset field is never null unless assigned.
	 */
	@ProtoBufferField(tag=3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String requestID = "";
	/**
	 * 商户ID
	 */
	@ProtoBufferField(tag=4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String merchantId = "";
	/**
	 * 手机号   用来接收短信验证码的手机号
	 */
	@ProtoBufferField(tag=5, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String phoneNo = "";
	/**
	 * 调用方标记
	 */
	@ProtoBufferField(tag=6, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String source = "";
	/**
	 * 用户登陆信息  用户登录返回的token值
	 */
	@ProtoBufferField(tag=7, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String sourceToken = "";
	/**
	 * 用户SOTP token的token值
	 */
	@ProtoBufferField(tag=8, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 7, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
	public String nonce = "";


	/**
	 * The response bean sets the same service code, which ties the two beans to one service.
	 */
	public PwdAuthSendSmsRequest(){
		this.realServiceCode = "31001703";
	}

	/**
	 * If super.clone throws, the stack trace is printed and null is returned, so callers must
	 * handle a null copy.
	 */
	@Override
	public PwdAuthSendSmsRequest clone() {
		PwdAuthSendSmsRequest o = null;
		try {
			o = (PwdAuthSendSmsRequest)super.clone();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
