/*
 * Turns a BaseHTTPRequest into a CTHTTPRequest, built from its URL, its body and its timeout, and
 * sends it through the shared CTHTTPClient. The typed answer bean or the failure's exception is
 * then passed to the caller's HttpCallback.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/** Sends a {@link BaseHTTPRequest} through the SOA client and hands back the typed answer. */
public class SOAHTTPHelperV2 {
    /**
     * One shared instance, created when the class loads; the helper holds no per-request state.
     */
    private static final SOAHTTPHelperV2 instance = new SOAHTTPHelperV2();

    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailed(BaseHTTPRequest request, Exception exception);
    }

    public static SOAHTTPHelperV2 getInstance() {
        return instance;
    }

    /** answers as a fastjson JSONObject */
    public void sendRequest(BaseHTTPRequest request, HttpCallback<JSONObject> callback) {
        // Fixes the response type to fastjson's JSONObject, so the answer arrives as an untyped
        // JSON tree.
        sendRequest(request, JSONObject.class, callback);
    }

    public <T> void sendRequest(final BaseHTTPRequest request, Class<T> responseClass, final HttpCallback<T> callback) {
        // The URL is the request's fullUrl if set, else the gateway base plus its path. The body
        // is its params map or the request object itself. The timeout defaults to 15000 ms.
        CTHTTPRequest<T> httpRequest = CTHTTPRequest.buildHTTPRequest(request.getUrl(), request.getBody(), responseClass)
                .timeout(request.getTimeout());
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                // A null callback means the answer is dropped without notice.
                if (callback != null) callback.onSuccess(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError error) {
                // The caller gets back the original BaseHTTPRequest; a null error is passed on as
                // a null exception.
                if (callback != null) callback.onFailed(request, error == null ? null : error.exception);
            }
        });
    }
}
