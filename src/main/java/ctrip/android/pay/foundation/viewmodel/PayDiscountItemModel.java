/*
 * Display model for one discount item, with its key, status, description, availability and
 * selection flags; its server discount details start as a new model.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.business.ViewModel;

public class PayDiscountItemModel extends ViewModel {
    public String key;
    public String status;
    public boolean available;
    public boolean isSelected;
    public String statusDesc;
    public boolean best = false;// 最优券标识
    public PDiscountInformationModel pDiscountInformationModel = new PDiscountInformationModel();
}
