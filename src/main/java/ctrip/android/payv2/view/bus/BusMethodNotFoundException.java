/*
 * Checked exception that BusUtil throws when a bus method name cannot be resolved or invoked.
 */
package ctrip.android.payv2.view.bus;

public class BusMethodNotFoundException extends Exception {
    public BusMethodNotFoundException() {

    }

    public BusMethodNotFoundException(String msg) {
        super(msg);
    }
}
