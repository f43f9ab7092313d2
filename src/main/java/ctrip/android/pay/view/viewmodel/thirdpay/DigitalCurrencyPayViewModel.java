package ctrip.android.pay.view.viewmodel.thirdpay;

import java.util.ArrayList;

import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.http.model.ThirdPartyInfo;
import ctrip.business.ViewModel;

/**
 * One digital-currency (e-CNY) wallet brand as the cashier lists it.
 */
public class DigitalCurrencyPayViewModel extends ViewModel {
    public ThirdPartyInfo infoModel;
    public String brandId = "";
    public String name = "";
    public int tag = 0;
    public boolean isMaintain = false;
    public String maintainText = "";
    public ThirdPayExtendModel extendModel;
    public ArrayList<DiscountKeysStatusInfo> discountKeysStatusList;
    /** The discount last shown for this brand, kept while the list search finds none. */
    public PayDiscountInfo lastSelectDiscount;
}
