/*
 * Carries one payment choice: the selected pay type and card model, a brand id and a click pay
 * type. The defaults are 0, an empty card model and an empty string, and the class overrides
 * clone.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.business.ViewModel;

public class PayInfoModel extends ViewModel implements Cloneable {
    public int selectPayType = 0;
    public CreditCardViewItemModel selectCardModel = new CreditCardViewItemModel();
    public String brandId = "";
    public int clickPayType = 0;

    public PayInfoModel() {
    }

    public PayInfoModel(int payType, CreditCardViewItemModel itemModel, String brandId) {
        this.selectPayType = payType;
        this.selectCardModel = itemModel;
        this.brandId = brandId;
    }

    /**
     * Gives the copy its own card model, so changing the clone's card leaves this one unchanged. A
     * null card is left null. If super.clone throws, the trace is printed and null is returned.
     */
    @Override
    public PayInfoModel clone() {
        PayInfoModel model = null;
        try {
            model = (PayInfoModel) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        if (model != null && selectCardModel != null) {
            model.selectCardModel = selectCardModel.clone();
        }
        return model;
    }
}
