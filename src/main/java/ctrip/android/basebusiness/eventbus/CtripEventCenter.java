package ctrip.android.basebusiness.eventbus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named messages between pages (native, H5 and CRN): an owner registers a callback under a name,
 * sendMessage hands the JSON to every callback registered under that name, and the owner removes
 * its callbacks by name or all at once.
 */
public class CtripEventCenter {

    public interface OnInvokeResponseCallback {
        void invokeResponseCallback(String tag, JSONObject jsonObject);
    }

    private static final CtripEventCenter instance = new CtripEventCenter();

    /** name -> (owner -> callback), in registration order. */
    private final Map<String, Map<Object, OnInvokeResponseCallback>> callbacks = new LinkedHashMap<>();

    public static CtripEventCenter getInstance() {
        return instance;
    }

    /** Registers the owner's callback for the name, replacing the owner's earlier one. */
    public synchronized void register(Object owner, String name, OnInvokeResponseCallback callback) {
        if (owner == null || name == null || callback == null) {
            return;
        }
        Map<Object, OnInvokeResponseCallback> map = callbacks.get(name);
        if (map == null) {
            map = new LinkedHashMap<>();
            callbacks.put(name, map);
        }
        map.put(owner, callback);
    }

    public synchronized void unregister(Object owner, String name) {
        Map<Object, OnInvokeResponseCallback> map = callbacks.get(name);
        if (map != null) {
            map.remove(owner);
            if (map.isEmpty()) {
                callbacks.remove(name);
            }
        }
    }

    /** Removes every callback the owner registered. */
    public synchronized void unregisterAll(Object owner) {
        for (String name : new ArrayList<>(callbacks.keySet())) {
            unregister(owner, name);
        }
    }

    /** Calls every callback registered under the name, on the caller's thread. */
    public void sendMessage(String name, JSONObject message) {
        List<OnInvokeResponseCallback> targets;
        synchronized (this) {
            Map<Object, OnInvokeResponseCallback> map = callbacks.get(name);
            if (map == null) {
                return;
            }
            targets = new ArrayList<>(map.values());
        }
        for (OnInvokeResponseCallback callback : targets) {
            callback.invokeResponseCallback(name, message);
        }
    }
}
