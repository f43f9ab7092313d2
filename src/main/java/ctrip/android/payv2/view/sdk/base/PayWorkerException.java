/*
 * Checked exception type that adds nothing beyond an optional message.
 */
package ctrip.android.payv2.view.sdk.base;

public class PayWorkerException extends Exception {
    public PayWorkerException() {
    }

    public PayWorkerException(String msg) {
        super(msg);
    }
}
