/*
 * Single-method callback, cancelProgress, which takes no arguments and returns nothing.
 */
package ctrip.android.pay.foundation.listener

public interface RequestCancelListener {

    public fun cancelProgress()
}
