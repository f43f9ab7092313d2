package ctrip.android.pay.business.cachebean;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.business.initpay.PayResultModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;

/**
 * What every pay flow's cache bean (ordinary pay, fast pay) keeps of the order it pays: the order
 * and its common model, the business type, the merchant's notify url and the result handed back.
 */
public class PayBaseCacheBean extends CacheBean {
    public PayOrderInfoViewModel orderInfoModel = new PayOrderInfoViewModel();
    public int busType = 0;
    public String paymentNotifyUrl = "";
    public PayResultModel payResultModel;
}
