package ctrip.android.pay.view.listener;

/**
 * Lets a caller take over a third-pay result code; true means handled, so no default callback runs.
 */
public interface ThirdPayResultListener {
    boolean isHandle(int operationCode);
}
