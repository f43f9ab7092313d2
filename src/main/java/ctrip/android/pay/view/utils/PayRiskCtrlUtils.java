/*
 * Builds the risk-control sub-type record for paying with a credit card: it sets the pay type,
 * lets RiskCtrlProcProxy initialize the record, then attaches the chosen card.
 */
package ctrip.android.pay.view.utils;

import ctrip.android.pay.business.risk.RiskCtrlProcProxy;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;

public class PayRiskCtrlUtils {
    /**
     * build normal credit card risk sub pay type
     */
    public static RiskSubtypeInfo buildRiskSubForRoutinePayCredit(CreditCardViewItemModel creditModel) {
        RiskSubtypeInfo subtypeInfo = new RiskSubtypeInfo();
        subtypeInfo.risk_PayType = BasicPayTypeEnum.Credit;
        RiskCtrlProcProxy.initRiskSubtypeInfo(subtypeInfo);
        // Stores the result of clone(), not the caller's model itself; a null creditModel throws
        // NullPointerException here.
        subtypeInfo.selectBankCard = (CreditCardViewItemModel) creditModel.clone();
        return subtypeInfo;
    }
}
