/*
 * Checked exception for a bus method that cannot be found, with an optional message.
 */
package ctrip.android.pay.view.bus;

public class BusMethodNotFoundException extends Exception {
    public BusMethodNotFoundException() {
    }

    public BusMethodNotFoundException(String message) {
        super(message);
    }
}
