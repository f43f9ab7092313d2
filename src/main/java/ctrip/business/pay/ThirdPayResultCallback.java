package ctrip.business.pay;

/**
 * Gets the outcome of a third-party payment: status 0 success, 1 failed, 2 cancelled, and the
 * result JSON.
 */
public interface ThirdPayResultCallback {
    void onResult(int status, String result);
}
