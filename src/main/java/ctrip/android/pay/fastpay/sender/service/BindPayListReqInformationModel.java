/*
 * Builds the request for a bound-card payment list. It carries a request ID, a pay type, a payee
 * and an optional card record ID, each with a serialize index and a protobuf tag one higher. The
 * constructor fixes the service code.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class BindPayListReqInformationModel extends CtripBusinessBean implements Cloneable{
	
	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 0) 
	@ProtoBufferField(tag = 1, type = Datatype.STRING, label = Label.OPTIONAL)
	public String requestID = "";

	/**
	 * The listed pay-type values are powers of two from 1 to 16, and the default 0 matches none of
	 * them.
	 */
	@SerializeField(format = "1 = Pay = 支付;2 = Guarantee = 担保;4= PreAuth=预授权;8=PrePay=先付;16=aftPay=后付;", type = SerializeType.Int10, require = true, serverType = "", length = 0, index = 1) 
	@ProtoBufferField(tag = 2, type = Datatype.INT32, label = Label.OPTIONAL)
	public int payType = 0;

	/**
	 * Required; the listed values are 1 and 2, so the default 0 matches neither.
	 */
	@SerializeField(format = "1 = ToCtrip = 预付给携程;2 = ToAgent = 预付给代理(酒店);", type = SerializeType.Int10, require = true, serverType = "", length = 0, index = 2) 
	@ProtoBufferField(tag = 3, type = Datatype.INT32, label = Label.OPTIONAL)
	public int payee = 0;

	/**
	 * Optional and empty by default; its format marks it as the card bound for this payment.
	 */
	@SerializeField(format = "本次支付绑定的卡", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 3) 
	@ProtoBufferField(tag = 4, type = Datatype.STRING, label = Label.OPTIONAL)
	public String cardRecordID = "";

	public BindPayListReqInformationModel(){
		realServiceCode = "31002001";  
	}
	
	/**
	 * Returns null if the parent clone throws, so callers must check the result.
	 */
	@Override
	public BindPayListReqInformationModel clone() {
		BindPayListReqInformationModel o = null; 
		try{ 
			o = (BindPayListReqInformationModel)super.clone(); 
		}catch(Exception e){ 
			e.printStackTrace(); 
		} 
		return o; 
	}
}
