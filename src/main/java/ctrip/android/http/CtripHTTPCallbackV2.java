package ctrip.android.http;

import java.io.IOException;

/** Callback of the OkHttp based client: onResponse for any HTTP answer, onFailure otherwise. */
public interface CtripHTTPCallbackV2 {
    void onFailure(CtripHttpFailure failure);

    void onResponse(CtripHttpResponse response) throws IOException;
}
