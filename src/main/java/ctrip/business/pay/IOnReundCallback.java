/*
 * Declares a single callback, onRefundCallback, which takes no arguments and returns nothing.
 */
package ctrip.business.pay;

public interface IOnReundCallback {
    public void onRefundCallback();
}
