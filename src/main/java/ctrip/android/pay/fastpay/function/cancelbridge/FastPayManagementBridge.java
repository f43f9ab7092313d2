package ctrip.android.pay.fastpay.function.cancelbridge;

import android.app.Activity;

import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;

/**
 * What the quick-pay dialog manager asks when the user leaves: true when the bridge took over
 * (prompting or checking the payment), false when the cashier may close.
 */
public interface FastPayManagementBridge {
    boolean cancelFastPay(Activity activity, FastPayCacheBean cacheBean);
}
