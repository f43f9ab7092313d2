/*
 * An HTTP request that takes its tag, URL, body object and response class from the constructor and
 * sends itself through the shared CTHTTPClient instance, which reports back to the given callback.
 */
package ctrip.android.pay.foundation.http;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPRequest;

public class PayCTHttpRequest extends CTHTTPRequest {
    public PayCTHttpRequest(String requestTag, String url, Object requestBodyModel, Class responseModelClass) {
        this.requestTag = requestTag;
        this.url = url;
        this.bodyData = requestBodyModel;
        this.responseClass = responseModelClass;
    }

    public void sendRequest(CTHTTPCallback callback) {
        CTHTTPClient.getInstance().sendRequest(this, callback);
    }
}
