package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.business.ViewModel;

/**
 * One pay type held by risk control: the SMS code the user typed for it, whether it passed, the
 * server's reference id, and the card it is about (ordinary pay card or fast pay bound card).
 */
public class RiskSubtypeInfo extends ViewModel {
    public BasicPayTypeEnum risk_PayType = BasicPayTypeEnum.NULL;
    public boolean riskCtrlPassed = false;
    public String verifyCodeFromInput = "";
    public String referenceID = "";
    public CreditCardViewItemModel selectBankCard;
    public BindCardInformationModel bindCardInformationModel;
}
