package ctrip.android.pay.fastpay.viewmodel;

import ctrip.business.ViewModel;

/**
 * The pay way the business pre-selected for quick pay; sent as the list search's pre-query.
 */
public class PreSelectViewModel extends ViewModel {
    public int defaultPayType = 0;
    public int payCategory = 0;
    public String sCardInfoId = "";
}
