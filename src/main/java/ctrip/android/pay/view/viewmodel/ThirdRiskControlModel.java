/*
 * Pairs a risk submit request with its subtype info for a third-party risk check, and creates both
 * when the model is built.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.business.risk.RiskSubmitRequestInfo;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.business.ViewModel;

public class ThirdRiskControlModel extends ViewModel {

    public RiskSubmitRequestInfo requestInfo = new RiskSubmitRequestInfo();

    public RiskSubtypeInfo subtypeInfo = new RiskSubtypeInfo();


}
