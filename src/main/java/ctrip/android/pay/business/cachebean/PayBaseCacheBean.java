package ctrip.android.pay.business.cachebean;

import java.util.ArrayList;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.business.initpay.PayResultModel;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.viewmodel.TextItemModel;
import ctrip.business.pay.bus.model.InsuranceInfoModel;

/**
 * What every pay flow's cache bean (ordinary pay, fast pay) keeps of the order it pays: the order
 * and its common model, the business type, the merchant's notify url, the pay type and insurance asked for, the
 * server texts and display settings of the list search, and the result handed back.
 */
public class PayBaseCacheBean extends CacheBean {
    public PayOrderInfoViewModel orderInfoModel = new PayOrderInfoViewModel();
    public int busType = 0;
    public String paymentNotifyUrl = "";
    public PayResultModel payResultModel;
    /** The pay type the order asked for (paymentType.payType of the order info). */
    public Integer useEType = 0;
    public ArrayList<InsuranceInfoModel> insuranceInfos = new ArrayList<>();
    public ArrayList<TextItemModel> textList = new ArrayList<>();
    public ArrayList<KeyValueItem> payDisplaySettingsList = new ArrayList<>();

    /**
     * The server text of the given key (textList from the list search), or "" when absent.
     */
    public String getStringFromTextList(String key) {
        if (textList != null && key != null) {
            for (TextItemModel item : textList) {
                if (item != null && key.equals(item.Key)) {
                    return item.Value == null ? "" : item.Value;
                }
            }
        }
        return "";
    }

    /**
     * The display setting with the given numeric key, or "" when absent.
     */
    public String getStringFromPayDisplaySettings(int key) {
        if (payDisplaySettingsList != null) {
            String k = String.valueOf(key);
            for (KeyValueItem item : payDisplaySettingsList) {
                if (item != null && k.equals(item.key)) {
                    return item.value == null ? "" : item.value;
                }
            }
        }
        return "";
    }

    /**
     * True when the run has no order to pay (no request id).
     */
    public boolean isInvailed() {
        return orderInfoModel == null || orderInfoModel.payOrderCommModel == null
                || orderInfoModel.payOrderCommModel.getRequestId() == null
                || orderInfoModel.payOrderCommModel.getRequestId().isEmpty();
    }
}
