package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Callback;

/** Posted when a page opened with openURLWithCallback comes back, carrying that callback. */
public class ToggleUrlCallbackEvent {
    public Callback openURLCallback;

    public ToggleUrlCallbackEvent(Callback openURLCallback) {
        this.openURLCallback = openURLCallback;
    }
}
