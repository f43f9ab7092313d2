package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.ViewModel;

/**
 * PayLeadInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayLeadInfoModel extends ViewModel {
    private static final long serialVersionUID = 1L;



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
