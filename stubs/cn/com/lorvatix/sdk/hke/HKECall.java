package cn.com.lorvatix.sdk.hke;

/**
 * Stand-in for the HKE SDK core: a prepared call, run by enqueue on the caller's thread, which
 * then gets exactly one callback.
 */
public interface HKECall<T> {

    void enqueue(Callback<T> callback);
}
