package ctrip.android.pay.business.viewmodel;

import java.util.HashMap;

import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.business.ViewModel;

/**
 * The pay types risk control held in this payment, each with its SMS check (RiskSubtypeInfo);
 * the submit sends the passed ones along.
 */
public class RiskControlInfo extends ViewModel {
    public HashMap<BasicPayTypeEnum, RiskSubtypeInfo> riskTypeInfoMap = new HashMap<>();

    /** Forgets every held pay type (a new payment starts). */
    public void reset() {
        riskTypeInfoMap.clear();
    }
}
