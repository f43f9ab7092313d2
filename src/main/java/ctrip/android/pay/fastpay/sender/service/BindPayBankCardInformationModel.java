/*
 * Describes one bound bank card for a bind-and-pay request: its identifiers, amounts, brand and
 * channel, card details, holder identity and verification data. Every annotated field has a
 * serialize index from 0 to 23 and a protobuf tag one higher. The first nine fields and
 * supportCycleDeduct are marked required, while the rest are optional. The constructor fixes the
 * service code, and clone returns a typed copy or null.
 */
package ctrip.android.pay.fastpay.sender.service;

import java.util.ArrayList;

import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class BindPayBankCardInformationModel extends CtripBusinessBean implements Cloneable{
	
	/**
	 * Required, but it starts as an empty string, so it stays empty unless a caller sets it.
	 */
	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 0) 
	@ProtoBufferField(tag = 1, type = Datatype.STRING, label = Label.OPTIONAL)
	public String bindCardID = "";

	/**
	 * Both amounts use the price type and start as new empty PriceType objects rather than null.
	 */
	@SerializeField(format = "", type = SerializeType.Price, require = true, serverType = "", length = 0, index = 1) 
	@ProtoBufferField(tag = 2, type = Datatype.Price, label = Label.OPTIONAL)
	public PriceType cardAmount = new PriceType();

	@SerializeField(format = "", type = SerializeType.Price, require = true, serverType = "", length = 0, index = 2) 
	@ProtoBufferField(tag = 3, type = Datatype.Price, label = Label.OPTIONAL)
	public PriceType limitAmout = new PriceType();

	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 3) 
	@ProtoBufferField(tag = 4, type = Datatype.STRING, label = Label.OPTIONAL)
	public String brandID = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 4) 
	@ProtoBufferField(tag = 5, type = Datatype.STRING, label = Label.OPTIONAL)
	public String brandType = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 5) 
	@ProtoBufferField(tag = 6, type = Datatype.STRING, label = Label.OPTIONAL)
	public String channelID = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = true, serverType = "", length = 0, index = 6) 
	@ProtoBufferField(tag = 7, type = Datatype.STRING, label = Label.OPTIONAL)
	public String paymentWayID = "";

	/**
	 * Sent as Int10 on the serialize side but as INT32 in protobuf.
	 */
	@SerializeField(format = "", type = SerializeType.Int10, require = true, serverType = "", length = 0, index = 7) 
	@ProtoBufferField(tag = 8, type = Datatype.INT32, label = Label.OPTIONAL)
	public int cardBitmap = 0;

	/**
	 * The format lists 1 and 2, so the default 0 matches neither until it is set.
	 */
	@SerializeField(format = "1=信用卡;2=储蓄卡", type = SerializeType.Int4, require = true, serverType = "", length = 0, index = 8) 
	@ProtoBufferField(tag = 9, type = Datatype.INT32, label = Label.OPTIONAL)
	public int cardType = 0;

	/**
	 * Optional; its format names only the value 1, and it starts at 0.
	 */
	@SerializeField(format = "1:绑定卡更新", type = SerializeType.Int4, require = false, serverType = "", length = 0, index = 9) 
	@ProtoBufferField(tag = 10, type = Datatype.INT32, label = Label.OPTIONAL)
	public int cardStatus = 0;

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 10) 
	@ProtoBufferField(tag = 11, type = Datatype.STRING, label = Label.OPTIONAL)
	public String cardInfoId = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 11) 
	@ProtoBufferField(tag = 12, type = Datatype.STRING, label = Label.OPTIONAL)
	public String cardNumber = "";

	/**
	 * Uses the Code4 serialize type, unlike the Dynamic type used by the other text fields.
	 */
	@SerializeField(format = "", type = SerializeType.Code4, require = false, serverType = "", length = 0, index = 12) 
	@ProtoBufferField(tag = 13, type = Datatype.STRING, label = Label.OPTIONAL)
	public String cVV2 = "";

	/**
	 * Declared as a Date for serializing but held here as a String, so callers supply it already
	 * formatted.
	 */
	@SerializeField(format = "", type = SerializeType.Date, require = false, serverType = "", length = 0, index = 13) 
	@ProtoBufferField(tag = 14, type = Datatype.STRING, label = Label.OPTIONAL)
	public String expireDate = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 14) 
	@ProtoBufferField(tag = 15, type = Datatype.STRING, label = Label.OPTIONAL)
	public String cardHolder = "";

	/**
	 * The default 0 is not among the listed document-type codes, which go from 1 up to 27 plus 99.
	 */
	@SerializeField(format = "1 = 身份证 ;2 = 护照;4 = 军人证;7 = 回乡证;8 = 台胞证;10 = 港澳通行证;11 = 国际海员证 ;20 = 外国人永久居留证;22 = 台湾通行证;23 = 士兵证;24 = 临时身份证;25 = 户口簿;26 = 警官证;21 = 旅行证;27 = 出生证明 ;99 = 其他", type = SerializeType.Int4, require = false, serverType = "", length = 0, index = 15) 
	@ProtoBufferField(tag = 16, type = Datatype.INT32, label = Label.OPTIONAL)
	public int iDCardType = 0;

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 16) 
	@ProtoBufferField(tag = 17, type = Datatype.STRING, label = Label.OPTIONAL)
	public String iDCardNumber = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 17) 
	@ProtoBufferField(tag = 18, type = Datatype.STRING, label = Label.OPTIONAL)
	public String mobilephone = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 18) 
	@ProtoBufferField(tag = 19, type = Datatype.STRING, label = Label.OPTIONAL)
	public String referenceID = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 19) 
	@ProtoBufferField(tag = 20, type = Datatype.STRING, label = Label.OPTIONAL)
	public String verifyCode = "";

	/**
	 * The only 64-bit field, sent as Int20 and INT64, so it can hold values larger than an int.
	 */
	@SerializeField(format = "", type = SerializeType.Int20, require = false, serverType = "", length = 0, index = 20) 
	@ProtoBufferField(tag = 21, type = Datatype.INT64, label = Label.OPTIONAL)
	public long cardNoRefID = 0;

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 21) 
	@ProtoBufferField(tag = 22, type = Datatype.STRING, label = Label.OPTIONAL)
	public String sCardInfoId = "";

	@SerializeField(format = "", type = SerializeType.Dynamic, require = false, serverType = "", length = 0, index = 22) 
	@ProtoBufferField(tag = 23, type = Datatype.STRING, label = Label.OPTIONAL)
	public String collectionId = "";

	/**
	 * Required like the leading fields, with a default of false.
	 */
	@SerializeField(format = "", type = SerializeType.Boolean, require = true, serverType = "", length = 0, index = 23)
	@ProtoBufferField(tag = 24, type = Datatype.BOOL, label = Label.OPTIONAL)
	public boolean supportCycleDeduct = false;
	/**
	 * Carries neither a SerializeField nor a ProtoBufferField annotation, unlike every other
	 * field, and starts as an empty list.
	 */
	public ArrayList<BindCardInformationModel> bindCardList = new ArrayList<>();

	/**
	 * Fixes the service code this model is sent under.
	 */
	public BindPayBankCardInformationModel(){
		realServiceCode = "31002002";  
	}
	
	/**
	 * Returns null if the parent clone throws; the exception is only printed.
	 */
	@Override
	public BindPayBankCardInformationModel clone() {
		BindPayBankCardInformationModel o = null; 
		try{ 
			o = (BindPayBankCardInformationModel)super.clone(); 
		}catch(Exception e){ 
			e.printStackTrace(); 
		} 
		return o; 
	}
}
