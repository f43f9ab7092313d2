/*
 * Sends a request object as a JSON POST on a shared pool of five worker threads and reports to the
 * callback in a fixed order on that thread: notifyFailure with the tag first, then notifyError
 * with the raw result, then postSuccess for status 200 or processResponse for any other status.
 */
package com.lantalio.faceverify.net;

import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.req.ReqParam;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {
    /**
     * Created on the first request and reused by all later ones.
     */
    private static ExecutorService threadPool;

    public static void executeRequest(final String url, final ReqParam reqParam, final String tag, final HttpCallback2 callback) {
        ServerConfig.getInstance().isTestEnv();
        final RequestParams params = new RequestParams.Builder().setParams(reqParam).build();
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(5);
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                callback.notifyFailure(tag);
                HttpClient httpClient = new HttpClient();
                // The header is fixed to JSON, so HttpClient calls toJson and this path sends no
                // form body or sign field.
                HttpResult respData = httpClient.postForResult(url, params, new HashMap<String, String>() {{
                    put("Content-Type", "application/json");
                }});
                // Copies the request context onto the result so every callback stage can tell
                // which request it answers.
                respData.tag = tag;
                respData.reqParam = reqParam;
                respData.callback = callback;
                respData.url = url;
                callback.notifyError(respData);
                String msg = "response_code = " + respData.responseCode;
                ServerConfig.getInstance().isTestEnv();
                if (respData.responseCode == 200) { // 网络请求成功
                    callback.postSuccess(respData);
                } else {
                    callback.processResponse(respData);
                }
            }
        });
    }
}
