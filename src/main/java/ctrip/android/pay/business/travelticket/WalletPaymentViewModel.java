/*
 * A wallet variant of the ticket payment model that adds a payment ID and a frozen cash balance.
 * Setup runs the base setup and then forces type W, so sortId ends up 3 whatever model.type was.
 * clone() also gives the frozen balance a new PriceType.
 */
package ctrip.android.pay.business.travelticket;

import ctrip.android.pay.business.http.model.CtripPayInfo;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

public class WalletPaymentViewModel extends TravelTicketPaymentModel {

    public String mPaymentID = "";
    public PriceType mFrozenCashBalance = new PriceType();

    public void setUpWithProtoModelV2(CtripPayInfo model, boolean isDecimalDemand) {
        setUpWithModelV2(model, isDecimalDemand);
        setTicketType(TravelTicketTypeEnum.W);
    }

    @Override
    public WalletPaymentViewModel clone() {
        WalletPaymentViewModel m = null;
        try {
            m = (WalletPaymentViewModel) super.clone();
            if (mFrozenCashBalance != null) {
                m.mFrozenCashBalance = new PriceType(mFrozenCashBalance.priceValue);
            }
            if (mPaymentID != null) {
                // Strings are immutable, so copying the reference is enough.
                m.mPaymentID = mPaymentID;
            }
        } catch (Exception e) {
            LogUtil.d("Exception", e);
        }
        return m;
    }
}
