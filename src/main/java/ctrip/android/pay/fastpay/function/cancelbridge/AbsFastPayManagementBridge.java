package ctrip.android.pay.fastpay.function.cancelbridge;

/**
 * Base of the quick-pay leave bridges.
 */
public abstract class AbsFastPayManagementBridge implements FastPayManagementBridge {
}
