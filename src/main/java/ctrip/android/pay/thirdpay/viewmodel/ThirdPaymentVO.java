/*
 * Holds the parameters of a third-party payment as public mutable fields with no behaviour of its
 * own. Numeric identifiers and amounts start at -1 and text fields start at "", so a value that
 * was never filled in differs from a real zero or a real string. Two fields are serialized by
 * fastjson under the short keys "oamount" and "odesc". The other object-typed fields, such as
 * myAccountinfo, authInfo, riskControl and operateType, stay null until assigned.
 */
package ctrip.android.pay.thirdpay.viewmodel;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.UserAuthInfoModel;
import ctrip.android.pay.view.viewmodel.RiskVerifyViewModel;
import ctrip.android.pay.view.viewmodel.ThirdPartyPayInfo;
import ctrip.android.pay.view.viewmodel.ThirdRiskControlModel;
import ctrip.business.ViewModel;

/**
 * 支付参数
 */
public class ThirdPaymentVO extends ViewModel {

    /**
     * The -1 default marks the business type as not yet assigned, as opposed to type 0.
     */
    public int busType = -1;

    @JSONField(name = "oamount")
    public long orderAmount = -1;
    /**
     * oid and orderId are separate fields, and each is set independently from -1.
     */
    public long oid = -1;
    public long orderId = -1;

    public String merchantId = "";

    public int payType = -1;
    /**
     * Created eagerly, so thirdInfo and riskVerifyViewModel are non-null unless a caller replaces
     * them with null.
     */
    public ThirdPartyPayInfo thirdInfo = new ThirdPartyPayInfo();
    public int subPayType = 0;
    public String billNo = "";
    public int category = 0;
    public String extendJson = "";
    public int subUseEType = 0;

    public String requestId;
    public MyAccountInformationModel myAccountinfo;
    public String payToken = "";
    public boolean isUnified = false;
    /** Whether submit goes through the unified request (list search answer). */
    public boolean isUnifiedParams = false;
    /** Foreign card fee rate of the list search answer. */
    public String foreignCardCharge = "";
    /**
     * resultCode and the other plain int fields below default to 0, not -1.
     */
    public int resultCode;
    public String vChainToken = "";

    public UserAuthInfoModel authInfo;

    /**
     * 币种
     */
    public String currency;

    /**
     * 风控
     */
    public ThirdRiskControlModel riskControl;
    public RiskVerifyViewModel riskVerifyViewModel = new RiskVerifyViewModel();

    public int payDealType;

    @JSONField(name = "odesc")
    public String orderDesc;

    public int payEType;

    public int useEType;

    public int payee;

    public BasicOperateTypeEnum operateType;
}
