package ctrip.android.pay.view.viewmodel;

import ctrip.business.ViewModel;

/**
 * A (name, id) pair for the pay test console's drop-down lists.
 */
public class PrototypeSimpleDataModel extends ViewModel {
    public String dataName = "";
    public String dataID = "";

    @Override
    public String toString() {
        return dataName;
    }
}
