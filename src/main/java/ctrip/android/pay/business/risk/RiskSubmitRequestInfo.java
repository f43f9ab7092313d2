package ctrip.android.pay.business.risk;

import android.util.Pair;

import ctrip.android.pay.business.sms.SMSRule;
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.SendMsgCardInformationModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

/**
 * The order and card a risk-control SMS check is about; RiskControlFragment builds the
 * send-verification-code request from it.
 */
public class RiskSubmitRequestInfo extends ViewModel {
    public long orderID = 0;
    public String requestID = "";
    public String payToken = "";
    public int buzTypeEnum = 0;
    public int payType = 0;
    public PriceType amount = new PriceType();
    public String showPhoneNumber = "";
    public String phoneNumber = "";
    public int exRateTransType = 0;
    public boolean isGiftCardFull = false;
    public boolean isNormalCard = false;
    public String riskCode = "";
    public int seniorType = 0;
    public boolean isSMSVerifyWithTakeSpend = false;
    public String vChainToken;
    public PaymentCardTypeCategoryEnum cardTypeCategory;
    public SendMsgCardInformationModel msgCardInformationModel = new SendMsgCardInformationModel();
    public MyAccountInformationModel myAccountInfo;
    public SMSRule riskControlVerifyCodeRule = new SMSRule();
}
