/*
 * Wraps a HuaweiApiClient for the push API and fetches the token asynchronously. registerPush only
 * connects; once connected, onConnected requests the token and HWResultCallback receives it.
 * Turning push on or off does nothing here.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HWPushManager extends BasePushManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    private static final String TAG = "HWPushManager";
    private HuaweiApiClient hwApiClient;

    public HWPushManager(Context context) {
        // This manager is its own connection and failure listener, so connect results come back to
        // onConnected and onConnectionFailed.
        hwApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void registerPush(Context context) {
        if (hwApiClient != null) {
            hwApiClient.connect();
        }
    }

    @Override
    public String getPushToken(Context context) {
        // The token arrives later through HWResultCallback, so the caller always gets an empty
        // string.
        getToken();
        return "";
    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void turnOffPush(Context context) {

    }

    @Override
    public void onConnected() {
        getToken();
    }

    private void getToken() {
        // No request is made before the client is connected; onConnected calls back in here once
        // it is.
        if (hwApiClient != null && hwApiClient.isConnected()) {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(hwApiClient);
            tokenResult.setResultCallback(new HWResultCallback());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged, and nothing here retries the connection.
        if (connectionResult != null) {
            Log.e(TAG, "onConnectionFailed---errorCode=" + connectionResult.getErrorCode());
        }
    }
}
