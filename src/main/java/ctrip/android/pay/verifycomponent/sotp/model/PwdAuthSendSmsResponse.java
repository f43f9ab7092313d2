/*
 * Holds the reply to the same service call, linked by the service code set in the constructor. The
 * result field carries the outcome codes listed on it. Subcode, resultMessage and debugMessage add
 * detail and default to empty strings.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class PwdAuthSendSmsResponse extends CtripBusinessBean implements Cloneable{
	/**
	 * 0=成功;
1=失败;
4=发送失败，需要60s倒计时
	 */
	@ProtoBufferField(tag=1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "0=成功;1=失败;4=发送失败，需要60s倒计时", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
	public int result = 0;
	/**
	 * Only result is marked required for serialization; the string fields are optional and stay
	 * empty when absent.
	 */
	@ProtoBufferField(tag=2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String subCode = "";
	@ProtoBufferField(tag=3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String resultMessage = "";
	@ProtoBufferField(tag=4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
	@SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String debugMessage = "";


	/**
	 * Matches the request's service code so both beans address one service.
	 */
	public PwdAuthSendSmsResponse(){
		this.realServiceCode = "31001703";
	}

	/**
	 * Returns null after printing the stack trace if super.clone throws.
	 */
	@Override
	public PwdAuthSendSmsResponse clone() {
		PwdAuthSendSmsResponse o = null;
		try {
			o = (PwdAuthSendSmsResponse)super.clone();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
