/*
 * Builds the pair of data a risk-control check needs for a routine payment. The first part is the
 * submit request info from PaymentRiskProxy. The second is one subtype for the non-credit method
 * in use, chosen by the first match in a fixed priority: full gift-card cover, third-party,
 * integral guarantee, cash, take-spend, then digital-currency pay through PayUtil.isUseDCPay. If
 * none of these match, the subtype is null. A null cache bean yields a pair of two nulls, so
 * callers must null-check both halves.
 */
package ctrip.android.pay.view.utils;

import androidx.core.util.Pair;

import ctrip.android.pay.business.risk.RiskCtrlProcProxy;
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.risk.PaymentRiskProxy;

public final class RiskManageHelper {


    @SuppressWarnings("unchecked")
    public static Pair<RiskSubmitRequestInfo, RiskSubtypeInfo> buildHalfRiskData(PaymentCacheBean paymentCacheBean){
        if (paymentCacheBean != null){
            RiskSubmitRequestInfo riskSubmitRequestInfo = PaymentRiskProxy.buildRiskSubInfoFromRoutinePay(paymentCacheBean);
            RiskSubtypeInfo riskSubtypeInfo = null;
            // riskSubmitRequestInfo is read without a null check, so
            // buildRiskSubInfoFromRoutinePay must return an object for any non-null bean.
            if (riskSubmitRequestInfo.isGiftCardFull){
                // Takes the first element of the gift-card selection list through an unchecked
                // cast from a raw list, which is what the SuppressWarnings covers. The travel
                // ticket list must yield at least one entry here.
                riskSubtypeInfo = (RiskSubtypeInfo) RiskCtrlProcProxy.getGiftCardSelectListFromRoutinePay(paymentCacheBean.giftCardViewPageModel.getTravelTicketList()).get(0);
            }else if (paymentCacheBean.orderSubmitPaymentModel.isUseThirdPay){
                riskSubtypeInfo = RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Third);
            }else if (paymentCacheBean.orderSubmitPaymentModel.isUseIntegralGuarantee){
                riskSubtypeInfo = RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Guarantee);
            }else if (paymentCacheBean.orderSubmitPaymentModel.isUseCash){
                riskSubtypeInfo = RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.Cash);
            }else if (paymentCacheBean.orderSubmitPaymentModel.isUseTakeSpend){
                riskSubtypeInfo = RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.OtherFncExPayway);
            }else if (PayUtil.isUseDCPay(paymentCacheBean.orderSubmitPaymentModel.payEType)){
                riskSubtypeInfo = RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.DigiCcyPayway);
            }
            return Pair.create(riskSubmitRequestInfo, riskSubtypeInfo);
        }
        return Pair.create(null, null);
    }
}
