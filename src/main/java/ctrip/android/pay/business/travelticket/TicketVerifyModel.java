package ctrip.android.pay.business.travelticket;

import ctrip.business.ViewModel;

/**
 * What a travel-ticket password check hands on with the password (the callback of the password
 * dialog's service step).
 */
public class TicketVerifyModel extends ViewModel {
}
