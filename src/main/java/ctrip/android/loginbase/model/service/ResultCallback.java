package ctrip.android.loginbase.model.service;

/**
 * Result of one account-service request. Every LoginServiceManager request answers it once, on the
 * UI thread; a null result means the request failed.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
