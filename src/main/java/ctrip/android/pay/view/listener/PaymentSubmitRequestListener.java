package ctrip.android.pay.view.listener;

/**
 * Result of a card payment submission.
 */
public interface PaymentSubmitRequestListener {
    void onCreditCardSuccess();

    /** @return true when the failure was handled */
    boolean onCreditCardFailed(int errorCode, String errorMessage);

    /** The trace model and the submit model the answers are reported with. */
    void setVerables(ctrip.android.pay.foundation.ubt.LogTraceViewModel logTraceViewModel, ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel paymentModel);
}
