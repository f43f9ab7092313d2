package ctrip.android.pay.business.cachebean;

import java.util.ArrayList;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.business.initpay.PayResultModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.business.pay.bus.model.InsuranceInfoModel;

/**
 * What every pay flow's cache bean (ordinary pay, fast pay) keeps of the order it pays: the order
 * and its common model, the business type, the merchant's notify url, the pay type and insurance asked for, and the
 * result handed back.
 */
public class PayBaseCacheBean extends CacheBean {
    public PayOrderInfoViewModel orderInfoModel = new PayOrderInfoViewModel();
    public int busType = 0;
    public String paymentNotifyUrl = "";
    public PayResultModel payResultModel;
    /** The pay type the order asked for (paymentType.payType of the order info). */
    public Integer useEType = 0;
    public ArrayList<InsuranceInfoModel> insuranceInfos = new ArrayList<>();
}
