package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of convertToTicket for the middle-platform cashier: the pay ticket set as cookie.
 */
public class ConvertToMiddleTicketResponse extends PayHttpBaseResponse {
    public String payTicket = "";
}
