package ctrip.android.pay.business.viewmodel;

import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

/**
 * The order a card's SMS request is sent for: ids, amount and currency (CardInforUtil builds it
 * from the pay cache bean).
 */
public class PayOrderModel extends ViewModel {
    public long orderID = 0;
    public String requestID = "";
    public String payToken = "";
    public PriceType mainOrderAmount = new PriceType();
    public String mainCurrency = "";
}
