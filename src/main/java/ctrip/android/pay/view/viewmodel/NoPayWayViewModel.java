/*
 * View model for the case with no payment method; the constructor creates a new order model, while
 * the strings stay null, the numbers stay zero and the unified and guarantee flags stay false.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.business.ViewModel;

public class NoPayWayViewModel extends ViewModel {
    public PayOrderCommModel payOrderCommModel;
    public String orderDesc;
    public long orderId;
    public int buzTypeEnum;
    public boolean isUnified = false;
    public boolean isGurantee;
    public String onlineHelpURL;
    public String requestId;
    public String paymentNotice;

    public NoPayWayViewModel() {
        payOrderCommModel = new PayOrderCommModel();
    }

}
