/*
 * Builds risk-control request objects from a PaymentCacheBean. The general builder first checks
 * the selected pay type against 512, an app-level switch and the cache bean's errorCode, and when
 * all pass hands over to the second builder. Both paths copy amount, order ID, request ID, pay
 * token, business type and pay type from the same order info. They differ in the phone source,
 * risk code, gift-card flag and the extra fixed fields each sets.
 */
package ctrip.android.pay.view.risk;

import ctrip.android.pay.business.risk.RiskCtrlProcProxy;
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo;
import ctrip.android.pay.business.utils.CardInforUtil;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;

/**
 * 支付风控代理
 */
public class PaymentRiskProxy extends RiskCtrlProcProxy{

    /**
     * 将支付界面所需的信息包装成风控请求
     */
    @Deprecated
    public static RiskSubmitRequestInfo buildRiskSubInfoFromRoutinePay(PaymentCacheBean data) {
        //拿去花支付且支持短信验证时，走单独的请求构造
        if (PaymentType.containPayType(data.selectPayInfo.selectPayType, 512)
                && CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend()
                && data.errorCode != 16
                && data.errorCode != 17) {
            return buildTakeSpendSubInfoFromRoutinePay(data);
        }
        RiskSubmitRequestInfo riskSubData = new RiskSubmitRequestInfo();
        // Here the displayed and the plain phone number come from the same risk-verify model
        // value.
        riskSubData.showPhoneNumber =  data.riskVerifyViewModel.getRiskShowPhoneNumber();
        riskSubData.amount.priceValue = data.orderInfoModel.mainOrderAmount.priceValue;
        riskSubData.orderID = data.orderInfoModel.payOrderCommModel.getOrderId();
        // Only this path sets exRateTransType; the other builder leaves the request's default.
        riskSubData.exRateTransType = 2;
        riskSubData.requestID = data.orderInfoModel.payOrderCommModel.getRequestId();
        riskSubData.buzTypeEnum = data.busType;
        riskSubData.payType = data.useEType;
        riskSubData.payToken = data.orderInfoModel.payOrderCommModel.getPayToken();
        // True when the order amount minus the travel money used, without service fee, is zero or
        // below: amount 10000 with 10000 used gives 0, so true; with 6000 used it gives 4000, so
        // false.
        riskSubData.isGiftCardFull = data.orderInfoModel.mainOrderAmount.priceValue - data.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() <= 0;
        riskSubData.riskCode = data.riskCode;
        riskSubData.phoneNumber = data.riskVerifyViewModel.getRiskShowPhoneNumber();
        // Copied only when present, so a null leaves the request's own default in place.
        if (data.myAccountInfo != null) {
            riskSubData.myAccountInfo = data.myAccountInfo;
        }
        riskSubData.riskControlVerifyCodeRule = data.ristControlVerifyCodeRule;
        return riskSubData;
    }

    /**
     * Builds the request from the stage info's pay phone, with fixed risk code, senior type and
     * SMS-verify flag instead of values from the cache bean.
     */
    public static RiskSubmitRequestInfo buildTakeSpendSubInfoFromRoutinePay(PaymentCacheBean cacheBean) {
        RiskSubmitRequestInfo riskSubData = new RiskSubmitRequestInfo();
        // The displayed number is the pay phone passed through
        // CardInforUtil.getSpecialPhoneNumber, while phoneNumber below keeps the raw value.
        riskSubData.showPhoneNumber =  CardInforUtil.getSpecialPhoneNumber(cacheBean.stageInfoModel.payPhone);
        riskSubData.amount.priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue;
        riskSubData.orderID = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        riskSubData.requestID = cacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        riskSubData.buzTypeEnum = cacheBean.busType;
        riskSubData.payType = cacheBean.useEType;
        riskSubData.payToken = cacheBean.orderInfoModel.payOrderCommModel.getPayToken();
        // No gift-card sum is computed on this path; the flag is always false.
        riskSubData.isGiftCardFull = false;
        riskSubData.riskCode = "84";
        riskSubData.seniorType = 128;
        riskSubData.isSMSVerifyWithTakeSpend = true;
        riskSubData.phoneNumber = cacheBean.stageInfoModel.payPhone;
        if (cacheBean.myAccountInfo != null) {
            riskSubData.myAccountInfo = cacheBean.myAccountInfo;
        }
        riskSubData.riskControlVerifyCodeRule = cacheBean.ristControlVerifyCodeRule;
        return riskSubData;
    }
}
