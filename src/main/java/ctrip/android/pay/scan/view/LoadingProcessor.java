package ctrip.android.pay.scan.view;

/**
 * Shows and hides the loading while a scanned code is resolved.
 */
public interface LoadingProcessor {
    void showLoading();

    void hideLoading();
}
