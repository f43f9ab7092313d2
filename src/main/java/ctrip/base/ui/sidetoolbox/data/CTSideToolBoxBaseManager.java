/*
 * Builds one HTTP request from a subclass's path, parameter map and response type, sends it with a
 * 5-second timeout and retries turned off, and reports the outcome to a CTSideToolBoxCallback on
 * the UI thread. A response with a null bean is reported as failure, the same as a transport
 * error. The request built last is kept so that cancel can withdraw it.
 */
package ctrip.base.ui.sidetoolbox.data;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

public abstract class CTSideToolBoxBaseManager<T> {

    private static final int DEFAULT_TIMEOUT = 5000;
    /**
     * Holds only the most recent request, because each sendRequest overwrites it; cancel reaches
     * only the latest one.
     */
    private CTHTTPRequest<T> mCTHTTPRequest;

    abstract String getPath();

    abstract Class<T> getResponseClass();

    abstract Map<String, Object> buildRequest();

    public void sendRequest(final CTSideToolBoxCallback<T> callback) {
        // Java evaluates the arguments left to right, so getPath, then buildRequest, then
        // getResponseClass runs on every send. Any subclass state set earlier, such as ids from
        // setParams, is read at this point.
        mCTHTTPRequest = CTHTTPRequest.buildHTTPRequest(getPath(), buildRequest(), getResponseClass());
        mCTHTTPRequest.timeout(DEFAULT_TIMEOUT);
        mCTHTTPRequest.disableRetry(true);
        CTHTTPClient.getInstance().sendRequest(mCTHTTPRequest, new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                // A null bean goes to onFail, so a subclass callback's onSuccess always receives a
                // non-null value.
                if (response.responseBean == null) {
                    onFail(callback);
                } else {
                    onSuccess(callback, response.responseBean);
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                onFail(callback);
            }
        });
    }

    public void cancel() {
        // The field is null until the first sendRequest, so calling cancel before any send does
        // nothing.
        if (mCTHTTPRequest != null) {
            CTHTTPClient.getInstance().cancelRequest(mCTHTTPRequest);
        }
    }

    private void onSuccess(final CTSideToolBoxCallback<T> callback, final T data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private void onFail(final CTSideToolBoxCallback<T> callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        });
    }
}
