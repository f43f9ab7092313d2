/*
 * Each jsonPost call sends one blocking JSON POST through a single shared OkHttp client. It
 * reports the outcome through the callback on the calling thread.
 */
package ctrip.android.view.slideviewlib.net;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts JSON to the captcha service; called off the UI thread. */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void jsonPost(String url, String json, HttpCallback<String> callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        // Set once the body has been read. An exception thrown after that point, by the callback
        // or by closing the response, is only printed, and the callback is not called a second
        // time.
        boolean delivered = false;
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : null;
            delivered = true;
            if (response.code() == 200) {
                callback.onResponse(body, 0, response.message(), null);
            } else {
                // Non-200 answers pass their own HTTP code along with the body, for example 404.
                callback.onResponse(body, response.code(), response.message(), null);
            }
        } catch (Exception e) {
            if (delivered) {
                e.printStackTrace();
                return;
            }
            // Connection, timeout and read failures report code -1 with no body.
            callback.onResponse(null, -1, e.getMessage(), e);
        }
    }
}
