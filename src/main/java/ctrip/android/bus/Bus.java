/*
 * Routes a key or URL to the BusObject of its host and runs a data or URL job on it, either
 * returning the result or answering through a listener. The BusObject is found through the
 * provider installed in BusManager. When none is found, the returning calls give null and
 * listeners hear "-1" with a null result. Only asyncCallData uses the provider's asynchronous
 * lookup; asyncCallURL finds the object synchronously and leaves only the job itself asynchronous.
 */
package ctrip.android.bus;

import android.content.Context;

import ctrip.foundation.util.LogUtil;

/**
 * Calls between modules by key "host/action": the host picks the BusObject (through the provider
 * given to {@link BusManager#init}), which gets the whole key.
 */
public class Bus {
    private static final String TAG = "Bus";

    public static boolean register(BusObject busObject) {
        BusObjectProvider provider = BusManager.getProvider();
        // Without an installed provider, nothing can be registered and false is returned.
        return provider != null && provider.register(busObject);
    }

    public static Object callData(Context context, String key, Object... params) {
        BusObject busObject = findBusObject(key);
        if (busObject == null) {
            LogUtil.e(TAG, "no BusObject for " + key);
            return null;
        }
        // The BusObject receives the full key, not only the action after the slash.
        return busObject.doDataJob(context, key, params);
    }

    /**
     * Finds the host's BusObject (asynchronously when the provider loads it) and runs the job; the
     * listener hears "-1" (no result) when no BusObject serves the host.
     */
    public static void asyncCallData(final Context context, final String key, final BusObject.AsyncCallResultListener listener, final Object... params) {
        BusObjectProvider provider = BusManager.getProvider();
        String host = getHost(key);
        // A missing provider or an empty host answers the listener at once, before any lookup.
        if (provider == null || host == null) {
            notifyNotFound(key, listener);
            return;
        }
        // The job runs on whichever thread the provider calls back on.
        provider.asyncFindBusObject(context, host, new BusManager.AsyncBusObjectCallback() {
            @Override
            public void onFindBusObject(BusObject busObject) {
                if (busObject == null) {
                    notifyNotFound(key, listener);
                } else {
                    busObject.doAsyncDataJob(context, key, listener, params);
                }
            }
        });
    }

    public static Object callURL(Context context, String url) {
        BusObject busObject = findBusObject(url);
        // Unlike callData, a missing BusObject here returns null without logging.
        return busObject == null ? null : busObject.doURLJob(context, url);
    }

    public static void asyncCallURL(Context context, String url, BusObject.AsyncCallResultListener listener) {
        // The lookup is synchronous here; only the job answers through the listener.
        BusObject busObject = findBusObject(url);
        if (busObject == null) {
            notifyNotFound(url, listener);
        } else {
            busObject.doAsyncURLJob(context, url, listener);
        }
    }

    private static BusObject findBusObject(String key) {
        BusObjectProvider provider = BusManager.getProvider();
        String host = getHost(key);
        if (provider == null || host == null) {
            return null;
        }
        return provider.findBusObject(host);
    }

    /** The part of "host/action" before the first '/'. */
    static String getHost(String key) {
        if (key == null) {
            return null;
        }
        int i = key.indexOf('/');
        // "hotel/detail" and "hotel" both give "hotel". "/detail" gives an empty host, which is
        // returned as null.
        String host = i < 0 ? key : key.substring(0, i);
        return host.length() == 0 ? null : host;
    }

    private static void notifyNotFound(String key, BusObject.AsyncCallResultListener listener) {
        LogUtil.e(TAG, "no BusObject for " + key);
        if (listener != null) {
            // Casting null to Object passes an array holding one null result, instead of passing a
            // null array.
            listener.asyncCallResult("-1", (Object) null);
        }
    }
}
