package cn.com.lorvatix.sdk.hke;

/**
 * Stand-in for the HKE SDK core: receives the outcome of a call, either a result or the failure.
 */
public interface Callback<T> {

    void onResult(T result);

    void onError(HKEException exception);
}
