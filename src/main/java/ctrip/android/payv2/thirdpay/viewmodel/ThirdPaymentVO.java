/*
 * Holds the state of one third-party payment, filled by fastjson from the JSON handed to
 * ThirdPayHelper.doPayment and then passed to the HTTP calls and the risk-control page. Numeric
 * IDs and types default to -1 when absent from the JSON. thirdInfo and riskVerifyViewModel start
 * as new objects, so they are non-null unless the JSON sets them otherwise, while riskControl may
 * stay null.
 */
package ctrip.android.payv2.thirdpay.viewmodel;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.UserAuthInfoModel;
import ctrip.android.payv2.view.viewmodel.RiskVerifyViewModel;
import ctrip.android.payv2.view.viewmodel.ThirdPartyPayInfo;
import ctrip.android.payv2.view.viewmodel.ThirdRiskControlModel;
import ctrip.business.ViewModel;

public class ThirdPaymentVO extends ViewModel {
    public UserAuthInfoModel authInfo;
    public int busType = -1;
    public String currency;
    public String extendJson = "";
    public int payDealType;
    public int payEType;
    public BasicOperateTypeEnum operateType;
    public String billNo = "";
    /**
     * The JSON keys are the short names oamount and odesc, not the Java field names.
     */
    @JSONField(name = "oamount")
    public long orderAmount = -1;
    @JSONField(name = "odesc")
    public String orderDesc;
    public long orderId = -1;
    public long oid = -1;
    public ThirdRiskControlModel riskControl;
    public String merchantId = "";
    public MyAccountInformationModel myAccountinfo;
    public int payType = -1;
    public int useEType;
    public int payee;
    public ThirdPartyPayInfo thirdInfo = new ThirdPartyPayInfo();
    public int category = 0;
    public int subPayType = 0;
    public int subUseEType = 0;
    /**
     * This token is copied into the risk-control request when the risk page is opened.
     */
    public String payToken ="";
    public String requestId;
    public boolean isUnified = false;
    public int resultCode;
    public String vChainToken = "";
    public RiskVerifyViewModel riskVerifyViewModel = new RiskVerifyViewModel();
}
