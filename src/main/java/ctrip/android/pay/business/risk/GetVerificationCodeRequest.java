/*
 * Builds one SMS verification code request and sends it through the SOTP client together with the
 * result model. A caller gets an object from getInstance, calls one of the build methods to set
 * mRequest, then calls sendVerificationCodeService. Each build call replaces the request built
 * before it, and sending before any build passes a null request. The isUnified flag only affects
 * buildRequestToRisk, choosing between the legacy and the unified request types.
 */
package ctrip.android.pay.business.risk;

import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.viewmodel.BankCardPageModel;
import ctrip.android.pay.business.viewmodel.PayOrderModel;
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel;
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.android.pay.foundation.server.service.SendVerificationCodeRequest;
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse;
import ctrip.android.pay.foundation.server.service.UnifiedSendVerificationCodeRequest;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.android.pay.foundation.util.RequestUtils;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.business.CtripBusinessBean;
import ctrip.foundation.util.StringUtil;

public class GetVerificationCodeRequest {

    private static final String SESSION_GET_VERIFY_CODE = "PAY_SESSION_GET_VERIFY_CODE";
    /**
     * Passed on with every send, so the caller can read the outcome through getResultModel.
     */
    private PhoneVerifyCodeResultModel mResultModel;
    /**
     * Set only by the build methods; the type depends on which build method ran last.
     */
    protected CtripBusinessBean mRequest;
    private boolean isUnified;

    public static GetVerificationCodeRequest getInstance(PhoneVerifyCodeResultModel resultModel, boolean isUnified) {
        return new GetVerificationCodeRequest(resultModel, isUnified);
    }

    protected GetVerificationCodeRequest(PhoneVerifyCodeResultModel resultModel, boolean isUnified) {
        this.mResultModel = resultModel;
        this.isUnified = isUnified;
    }

    /**
     * 发送验证码请求
     */
    public void sendVerificationCodeService(PaySOTPCallback<SendVerificationCodeResponse> callback) {
        PayBusinessSOTPClient.requestSmsCode(mRequest,mResultModel,callback);
    }

    public GetVerificationCodeRequest buildRequestToTakeSpend(String phoneNum, long price, PayOrderCommModel payOrderCommModel) {
        // Uses senior type 128 when the caller gives none.
        return buildRequestToTakeSpend(phoneNum,price,payOrderCommModel,128);
    }
    /**
     * Payment token, request id and order id are copied only when the order model is present;
     * otherwise those fields keep their defaults.
     */
    public GetVerificationCodeRequest buildRequestToTakeSpend(String phoneNum, long price, PayOrderCommModel payOrderCommModel, int seniorType) {
        UnifiedSendVerificationCodeRequest request = new UnifiedSendVerificationCodeRequest();
        if (payOrderCommModel != null) {
            request.payToken = payOrderCommModel.getPayToken();
            request.requestId = payOrderCommModel.getRequestId();
            request.orderId = payOrderCommModel.getOrderId();
        }
        request.phoneNum = phoneNum;
        request.amount.priceValue = price;
        request.seniorType = seniorType;
        mRequest = request;
        return this;
    }

    /**
     * 风控发送验证码
     */
    public GetVerificationCodeRequest buildRequestToRisk(RiskSubmitRequestInfo requestInfo,int seniorType, String payToken){
        // The legacy request type needs no isNormalCard check; the unified one does.
        if (isUnified){
            mRequest = buildRequestUnified(requestInfo, seniorType,payToken);
        }else{
            mRequest = buildRequest(requestInfo,seniorType,payToken);
        }

        return this;
    }

    private SendVerificationCodeRequest buildRequest(RiskSubmitRequestInfo requestInfo, int seniorType, String payToken) {
        SendVerificationCodeRequest request = new SendVerificationCodeRequest();
        // Only the legacy request carries a service version and platform; the unified builder sets
        // neither.
        request.serviceVersion = RequestUtils.getServiceVersion();
        request.platform = 2;  // 平台标识
        request.seniorType = seniorType;
        request.phoneNum = requestInfo.phoneNumber;
        request.amount.priceValue = requestInfo.amount.priceValue;
        // The same value fills both the amount and the order amount.
        request.orderAmount.priceValue = requestInfo.amount.priceValue;
        // The legacy request takes the order id as a string; the unified one takes it as it is.
        request.orderId = requestInfo.orderID + "";
        request.payType = requestInfo.payType;
        request.businessEType = requestInfo.buzTypeEnum;
        request.exRateTransType = requestInfo.exRateTransType;
        request.riskCode = requestInfo.riskCode;

        // Card details are sent only when card info exists and the gift card does not cover the
        // payment. Otherwise cardTypeCategory and the card fields are left unset.
        if (requestInfo.msgCardInformationModel != null && !requestInfo.isGiftCardFull ){
            request.cardTypeCategory = requestInfo.cardTypeCategory;
            request.sendMsgCardInfoModel.brandId = requestInfo.msgCardInformationModel.brandId;
            request.sendMsgCardInfoModel.brandType = requestInfo.msgCardInformationModel.brandType;
            request.sendMsgCardInfoModel.channelId = requestInfo.msgCardInformationModel.channelId;
            request.sendMsgCardInfoModel.bindId = requestInfo.msgCardInformationModel.bindId;
            request.sendMsgCardInfoModel.sCardInfoId = requestInfo.msgCardInformationModel.sCardInfoId;
            request.sendMsgCardInfoModel.cardNo = requestInfo.msgCardInformationModel.cardNo;
            request.sendMsgCardInfoModel.expiryDate = requestInfo.msgCardInformationModel.expiryDate;
            request.sendMsgCardInfoModel.cardVerifyNo = requestInfo.msgCardInformationModel.cardVerifyNo;
            request.sendMsgCardInfoModel.cardHolder = requestInfo.msgCardInformationModel.cardHolder;
            request.sendMsgCardInfoModel.idType = requestInfo.msgCardInformationModel.idType;
            request.sendMsgCardInfoModel.idNumber = requestInfo.msgCardInformationModel.idNumber;
            request.sendMsgCardInfoModel.currency = requestInfo.msgCardInformationModel.currency;
            request.sendMsgCardInfoModel.paymentWayID = requestInfo.msgCardInformationModel.paymentWayID;
            request.sendMsgCardInfoModel.cardTypeID = requestInfo.msgCardInformationModel.cardTypeID;
            request.sendMsgCardInfoModel.bankcode = requestInfo.msgCardInformationModel.bankcode;
        }

        if (requestInfo.myAccountInfo != null){
            // The account info object is assigned as is, not copied field by field.
            request.myAccoutInfoModel = requestInfo.myAccountInfo;
        }

        request.payToken = payToken;

        return request;
    }

    private UnifiedSendVerificationCodeRequest buildRequestUnified(RiskSubmitRequestInfo requestInfo, int seniorType,String payToken) {
        UnifiedSendVerificationCodeRequest request = new UnifiedSendVerificationCodeRequest();
        request.requestId = requestInfo.requestID;
        request.payToken = payToken;
        request.phoneNum = requestInfo.phoneNumber;
        request.amount.priceValue = requestInfo.amount.priceValue;
        request.seniorType = seniorType;
        request.exRateTransType = requestInfo.exRateTransType;
        request.orderId = requestInfo.orderID;
        // Compared with the legacy builder, the card must also be marked as a normal card before
        // its details are attached.
        if (requestInfo.msgCardInformationModel != null && requestInfo.isNormalCard && !requestInfo.isGiftCardFull ){
            request.cardTypeCategory = requestInfo.cardTypeCategory;
            request.sendMsgCardInfoModel.brandId = requestInfo.msgCardInformationModel.brandId;
            request.sendMsgCardInfoModel.brandType = requestInfo.msgCardInformationModel.brandType;
            request.sendMsgCardInfoModel.channelId = requestInfo.msgCardInformationModel.channelId;
            request.sendMsgCardInfoModel.bindId = requestInfo.msgCardInformationModel.bindId;
            request.sendMsgCardInfoModel.sCardInfoId = requestInfo.msgCardInformationModel.sCardInfoId;
            request.sendMsgCardInfoModel.cardNo = requestInfo.msgCardInformationModel.cardNo;
            request.sendMsgCardInfoModel.expiryDate = requestInfo.msgCardInformationModel.expiryDate;
            request.sendMsgCardInfoModel.cardVerifyNo = requestInfo.msgCardInformationModel.cardVerifyNo;
            request.sendMsgCardInfoModel.cardHolder = requestInfo.msgCardInformationModel.cardHolder;
            request.sendMsgCardInfoModel.idType = requestInfo.msgCardInformationModel.idType;
            request.sendMsgCardInfoModel.idNumber = requestInfo.msgCardInformationModel.idNumber;
            request.sendMsgCardInfoModel.currency = requestInfo.msgCardInformationModel.currency;
            request.sendMsgCardInfoModel.paymentWayID = requestInfo.msgCardInformationModel.paymentWayID;
            request.sendMsgCardInfoModel.cardTypeID = requestInfo.msgCardInformationModel.cardTypeID;
            request.sendMsgCardInfoModel.bankcode = requestInfo.msgCardInformationModel.bankcode;
        }
        request.riskCode = requestInfo.riskCode;

        return request;
    }

    /**
     * 构造银行卡支付风控发送验证码请求
     */
    public GetVerificationCodeRequest buildRequestToBank(PayOrderModel payOrderModel, BankCardPageModel cardPageModel, BindCardInformationModel infoModel, String payToken){
        // Builds a unified request for bank card payment with senior type 32, from the order, the
        // card page input and the bound card info. payOrderModel, cardPageModel, infoModel and
        // cardPageModel.cardInfoModel must all be non-null.
        UnifiedSendVerificationCodeRequest request = new UnifiedSendVerificationCodeRequest();
        request.requestId = payOrderModel.requestID;
        request.payToken = payToken;
        request.seniorType = 32;
        request.phoneNum = cardPageModel.phoneNO;
        request.amount.priceValue = payOrderModel.mainOrderAmount.priceValue;
        request.orderId = payOrderModel.orderID;
        // cardType 2 maps to DC and 1 to CCD or CCY; any other value leaves cardTypeCategory
        // unset.
        if(infoModel.cardType == 2){
            request.cardTypeCategory = PaymentCardTypeCategoryEnum.DC;
        }else if(infoModel.cardType == 1){
            // cardBitmap 的 0x80 位区分 CCD 与 CCY
            boolean isCCD = (infoModel.cardBitmap & 0x0080) != 0;
            // For example, cardBitmap 0xC0 has bit 0x80 set, so CCD; cardBitmap 0x40 does not, so
            // CCY.
            if (isCCD) {
                request.cardTypeCategory = PaymentCardTypeCategoryEnum.CCD;
            }else{
                request.cardTypeCategory = PaymentCardTypeCategoryEnum.CCY;
            }
        }

        request.sendMsgCardInfoModel.brandId = infoModel.brandID;
        request.sendMsgCardInfoModel.brandType = infoModel.brandType;
        request.sendMsgCardInfoModel.channelId = infoModel.channelID;
        request.sendMsgCardInfoModel.bindId = infoModel.bindCardID;
        // Bit 0x40 chooses the exchange type: 0xC0 or 0x40 give 1, while 0x80 or 0 give 2.
        if((infoModel.cardBitmap & 0x0040) != 0){
            request.exRateTransType = 1;
        }else {
            request.exRateTransType = 2;
        }
        // The card info id is sent only when CreditCardUtil accepts it; otherwise the field keeps
        // its default.
        if(!CreditCardUtil.isIllegalsCardinfoId(infoModel.sCardInfoId)){
            request.sendMsgCardInfoModel.sCardInfoId = infoModel.sCardInfoId;
        }

        request.sendMsgCardInfoModel.cardNo = cardPageModel.cardInfoModel.getCardNameModel().getBankCardNO();
        // The expiry date is passed through StringUtil.subString with length 6.
        request.sendMsgCardInfoModel.expiryDate = StringUtil.subString(cardPageModel.getExpireDate(), 6);
        request.sendMsgCardInfoModel.cardVerifyNo = cardPageModel.cvv;
        request.sendMsgCardInfoModel.cardHolder = cardPageModel.cardHolder;
        // Without a chosen ID card, idType and idNumber stay unset. The numeric type is sent as
        // text.
        if(cardPageModel.idCardChildModel!=null){
            request.sendMsgCardInfoModel.idType = cardPageModel.idCardChildModel.iDCardType+"";
            request.sendMsgCardInfoModel.idNumber = cardPageModel.idCardChildModel.iDCardNo;
        }
        request.sendMsgCardInfoModel.currency = payOrderModel.mainCurrency;
        request.sendMsgCardInfoModel.paymentWayID = infoModel.paymentWayID;
        // The bank id string is converted by StringUtil.toInt before being sent as the card type
        // id.
        request.sendMsgCardInfoModel.cardTypeID = StringUtil.toInt(infoModel.cardBankID);
        request.sendMsgCardInfoModel.bankcode = infoModel.bankcode;
        request.sendMsgCardInfoModel.bankName = cardPageModel.cardInfoModel.getCardNameModel().getCardName();
        // Replaces any request built earlier on this object.
        mRequest = request;
        return this;
    }

    /**
     * Null until one of the build methods has run.
     */
    public CtripBusinessBean getRequest() {
        return mRequest;
    }

    public PhoneVerifyCodeResultModel getResultModel() {
        return mResultModel;
    }
}
