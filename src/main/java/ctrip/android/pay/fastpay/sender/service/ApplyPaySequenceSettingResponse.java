/*
 * Holds the reply to the pay-sequence-setting service. Each field is mapped to a positional
 * serialize index and to a protobuf tag one higher, for example paySequenceUrl at index 4 and tag
 * 5. Strings default to empty and result defaults to 0, so a field left unset reads as success
 * with no messages.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class ApplyPaySequenceSettingResponse extends CtripBusinessBean implements Cloneable{
	
	/**
	 * Only result is marked required; every string field below is optional.
	 */
	@SerializeField(format = "0 = Success = 成功;1 = Fault =  失败", type = SerializeType.Int4, require = true, serverType = "", length = 0, index = 0) 
	@ProtoBufferField(tag = 1, type = Datatype.INT32, label = Label.OPTIONAL)
	public int result = 0;

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 1) 
	@ProtoBufferField(tag = 2, type = Datatype.STRING, label = Label.OPTIONAL)
	public String subCode = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 2) 
	@ProtoBufferField(tag = 3, type = Datatype.STRING, label = Label.OPTIONAL)
	public String debugMessage = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 3) 
	@ProtoBufferField(tag = 4, type = Datatype.STRING, label = Label.OPTIONAL)
	public String resultMessage = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 4) 
	@ProtoBufferField(tag = 5, type = Datatype.STRING, label = Label.OPTIONAL)
	public String paySequenceUrl = "";



	/**
	 * Ties this bean to its fixed service code, which is set on every new instance.
	 */
	public ApplyPaySequenceSettingResponse(){
		realServiceCode = "31101303";  
	}
	
	/**
	 * Returns null instead of throwing if the parent clone fails, so callers must check for null.
	 */
	@Override 
	public ApplyPaySequenceSettingResponse clone() {
		ApplyPaySequenceSettingResponse o = null; 
		try{ 
			o = (ApplyPaySequenceSettingResponse)super.clone(); 
		}catch(Exception e){ 
			e.printStackTrace(); 
		} 
		return o; 
	}
}
