package ctrip.android.pay.business.viewmodel;

import ctrip.business.ViewModel;

/**
 * Whether the take-spend (consumer credit) pay way can pay this order: usable unless the builders
 * find it short, then the reason code, the reason shown on the item and the toast shown on a tap.
 */
public class PayTakeSpendUnUseInfo extends ViewModel {
    public boolean isCanUse = true;
    public int unUseType = 0;
    public String unUseContent = "";
    public String unUseToast = "";
}
