package ctrip.android.pay.view.listener;

/**
 * Result of a card payment submission.
 */
public interface PaymentSubmitRequestListener {
    void onCreditCardSuccess();

    /** @return true when the failure was handled */
    boolean onCreditCardFailed(int errorCode, String errorMessage);
}
