/*
 * Status of one discount key, with a flag marking the best one.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.business.ViewModel;

/**
 * 优惠券状态信息
 */

public class DiscountKeysStatusInfo extends ViewModel {
    public String key;
    public String status;
    public boolean best;
}
