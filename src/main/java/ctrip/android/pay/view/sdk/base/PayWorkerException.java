/*
 * Checked exception for payment worker failures, with an optional message.
 */
package ctrip.android.pay.view.sdk.base;

public class PayWorkerException extends Exception {
    public PayWorkerException() {
    }

    public PayWorkerException(String message) {
        super(message);
    }
}
