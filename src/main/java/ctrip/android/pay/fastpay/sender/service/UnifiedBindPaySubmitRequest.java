/*
 * Holds the fields of one payment submission as a bean that two serializers read. The
 * SerializeField annotations give each field's position and encoding for one wire format, and the
 * ProtoBufferField annotations give its protobuf tag. The constructor fixes the service code that
 * the base bean carries. clone makes a copy whose nested models are separate objects, so a caller
 * can edit the copy's sub-models without touching the original's.
 */
package ctrip.android.pay.fastpay.sender.service;

import ctrip.android.pay.foundation.server.model.BasicCoordinateModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel;
import ctrip.android.pay.foundation.server.model.PassportInformationModel;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;
import ctrip.business.util.PayBusinessListUtil;

import java.util.ArrayList;

public class UnifiedBindPaySubmitRequest extends CtripBusinessBean implements Cloneable {
    /**
     * Every field starts as an empty string, zero, a new model or an empty list, so a freshly
     * built request holds no nulls. The require flag marks the fields this format expects to be
     * filled.
     */
    @SerializeField(format = "1=使用上次成功支付方式支付;2=有上次成功支付方式，但是支付没有使用上次成功支付方式;3=没有上次成功支付方式;4= 网络标识(wifi）;5= 网络标识(2G）;6= 网络标识(3G）;7= 网络标识(4G）;", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 1, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     forStatistics     = "";
    /**
     * SerializeField marks this field as required, while the protobuf label is OPTIONAL. The two
     * formats judge presence on their own terms.
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 2, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     requestId         = "";
    /**
     * The same long is written as Int20 in the SerializeField format and as INT64 in protobuf.
     */
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Int20)
    @ProtoBufferField(tag = 3, type = Datatype.INT64, label = Label.OPTIONAL)
    public long       orderId           = 0;
    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 4, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     payToken          = "";
    /**
     * The codes listed in format here and for payExtend are all single-bit values, such as 1, 2, 4
     * and 128.
     */
    @SerializeField(format = "1=钱包;2=银行卡;4=第三方免密;128=拿去花", index = 4, length = 0, require = true, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(tag = 5, type = Datatype.INT32, label = Label.OPTIONAL)
    public int        payEType          = 0;
    @SerializeField(format = "1=实时风控;2=选择DCC支付;4=指纹支付;8=实时支付;16=支持指纹支付", index = 5, length = 0, require = true, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(tag = 6, type = Datatype.INT32, label = Label.OPTIONAL)
    public int        payExtend         = 0;
    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 7, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     seqID             = "";
    /**
     * NullableClass allows this field and the other nested models to be set to null. clone tests
     * each one for null before copying it.
     */
    @SerializeField(format = "", index = 7, length = 0, require = false, serverType = "BindPayBankCardInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 8, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public BindPayBankCardInformationModel bankCardInfoModel = new BindPayBankCardInformationModel();
    @SerializeField(format = "", index = 8, length = 0, require = false, serverType = "BindPayWalletInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 9, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public BindPayWalletInformationModel    walletInfoModel   = new BindPayWalletInformationModel();
    @SerializeField(format = "", index = 9, length = 0, require = false, serverType = "SubmitThirdPayInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 10, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public SubmitThirdPayInformationModel   submitThirdPayModel = new SubmitThirdPayInformationModel();
    @SerializeField(format = "", index = 10, length = 0, require = false, serverType = "PassportInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 11, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public PassportInformationModel         passPortModel     = new PassportInformationModel();
    @SerializeField(format = "", index = 11, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 12, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     riskVerifyCode    = "";
    /**
     * Marked List in one format and REPEATED in protobuf. serverType names the element type that
     * the SerializeField format writes.
     */
    @SerializeField(format = "", index = 12, length = 0, require = false, serverType = "BasicCoordinate", type = SerializeType.List)
    @ProtoBufferField(tag = 13, type = Datatype.MESSAGE, label = Label.REPEATED)
    public ArrayList<BasicCoordinateModel>            coordinateItemList = new ArrayList<>();
    @SerializeField(format = "", index = 13, length = 0, require = false, serverType = "FinanceExtendPayWaySubInformation", type = SerializeType.List)
    @ProtoBufferField(tag = 14, type = Datatype.MESSAGE, label = Label.REPEATED)
    public ArrayList<FinanceExtendPayWaySubInformationModel> fncExPayWayInfoList = new ArrayList<>();
    @SerializeField(format = "", index = 14, length = 0, require = false, serverType = "SDiscountSubInformation", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 15, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public SDiscountSubInformationModel sDiscountInfoModel = new SDiscountSubInformationModel();
    @SerializeField(format = "", index = 15, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(tag = 16, type = Datatype.STRING, label = Label.OPTIONAL)
    public String     vChainToken              = "";
    /**
     * The SerializeField index jumps from 15 to 22 here, while the protobuf tag keeps counting
     * from 16. The two numberings are independent, so a new field needs its own next value in
     * each: an index above 23 and a tag above 18.
     */
    @SerializeField(format = "", index = 22, length = 0, require = false, serverType = "PasswordAuthData", type = SerializeType.NullableClass)
    @ProtoBufferField(tag = 17, type = Datatype.MESSAGE, label = Label.OPTIONAL)
    public PasswordAuthDataModel passwordAuthDataModel = new PasswordAuthDataModel();
    @SerializeField(format = "", index = 23, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(tag = 18, type = Datatype.INT32, label = Label.OPTIONAL)
    public int cashierShow = 0;

    /**
     * Only the inherited realServiceCode is set here. Every other field takes its value from its
     * initialiser.
     */
    public UnifiedBindPaySubmitRequest() {
        realServiceCode = "31102002";
    }

    @Override
    public UnifiedBindPaySubmitRequest clone() {
        UnifiedBindPaySubmitRequest clone = null;
        try {
            clone = (UnifiedBindPaySubmitRequest) super.clone();

            if (bankCardInfoModel != null)
                clone.bankCardInfoModel = this.bankCardInfoModel.clone();
            if (walletInfoModel != null)
                clone.walletInfoModel = this.walletInfoModel.clone();
            if (submitThirdPayModel != null)
                clone.submitThirdPayModel = this.submitThirdPayModel.clone();
            if (passPortModel != null)
                clone.passPortModel = (PassportInformationModel) this.passPortModel.clone();
            // The two lists are passed to PayBusinessListUtil.cloneList without a null check.
            // Every other nested reference here is checked for null first.
            clone.coordinateItemList = PayBusinessListUtil.cloneList(this.coordinateItemList);
            clone.fncExPayWayInfoList = PayBusinessListUtil.cloneList(this.fncExPayWayInfoList);
            if (sDiscountInfoModel != null)
                clone.sDiscountInfoModel = (SDiscountSubInformationModel) this.sDiscountInfoModel.clone();
            if (passwordAuthDataModel != null)
                clone.passwordAuthDataModel = (PasswordAuthDataModel) this.passwordAuthDataModel.clone();
        } catch (Exception e) {
            // If super.clone itself throws, the method returns null. If a later nested copy
            // throws, the copy already created is returned, and the nested references not yet
            // replaced are still shared with this object.
            e.printStackTrace();
        }
        return clone;
    }
}
