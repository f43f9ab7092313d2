package ctrip.android.pay.scan.view;

/**
 * Hands the data a scan-pay screen or step produced back to its caller.
 */
public interface ViewModelCallBacker<T> {
    void onReturnData(T data);
}
