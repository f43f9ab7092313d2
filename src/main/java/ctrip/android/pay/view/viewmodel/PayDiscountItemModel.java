/*
 * Display model for one discount item with the same fields as the foundation version, except that
 * its details are a PayDiscountInfo, created as a new instance.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.business.ViewModel;

public class PayDiscountItemModel extends ViewModel {
    public String key;
    public String status;
    public boolean available;
    public boolean isSelected;
    public String statusDesc;
    public boolean best = false;// 最优券标识
    public PayDiscountInfo pDiscountInformationModel = new PayDiscountInfo();
}
