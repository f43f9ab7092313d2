package ctrip.android.pay.business.http.model;

import ctrip.android.pay.http.model.PaymentListSearchRequest;

/**
 * The 102 payment-list request the middle-platform entry sends before the cashier opens.
 */
public class NewPaymentListSearchRequest extends PaymentListSearchRequest {
}
