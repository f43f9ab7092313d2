package ctrip.android.bus;

import android.content.Context;

/**
 * Serves the Bus keys "host/action" of one host. Each job receives the whole key.
 */
public abstract class BusObject {

    /** Receives the result of an asynchronous Bus call. */
    public interface AsyncCallResultListener {
        void asyncCallResult(String resultCode, Object... results);
    }

    private final String host;

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** Called once, when the object is first registered. */
    public void troogleBundleCreated() {
        onBundleCreate();
    }

    public void onBundleCreate() {
    }

    public Object doDataJob(Context context, String key, Object... params) {
        return null;
    }

    public void doAsyncDataJob(Context context, String key, AsyncCallResultListener listener, Object... params) {
    }

    public Object doURLJob(Context context, String url) {
        return null;
    }

    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
