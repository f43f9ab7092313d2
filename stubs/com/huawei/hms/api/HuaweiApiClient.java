/* Stand-in for the Huawei HMS push SDK (a vendor push service, not served by any registry): a
 * device-local client that connects at once and hands back a token, so the app's HWPushManager runs. */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private HuaweiApiClient(Builder builder) {
        callbacks = builder.callbacks;
    }

    public void connect() {
        connected = true;
        if (callbacks != null) {
            callbacks.onConnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
