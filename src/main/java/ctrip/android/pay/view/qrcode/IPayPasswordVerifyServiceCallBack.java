package ctrip.android.pay.view.qrcode;

import ctrip.android.pay.business.travelticket.TicketVerifyModel;

/**
 * When set on the password presenter, it verifies the entered password itself instead of the
 * travel-ticket service.
 */
public interface IPayPasswordVerifyServiceCallBack {
    void onServiceCallBack(String password, TicketVerifyModel model);

    /** True when a failed verification should show no alert. */
    boolean isUnShowAlertOnFaild();
}
