/*
 * Subclasses supply build, which request simply invokes.
 */
package ctrip.android.pay.fastpay.server;

public abstract class BaseRequest {

    public void request() {
        build();
    }

    protected abstract void build();


}
