/*
 * Sends a trace log request as a JSON POST on a shared background pool and reports the result
 * through the callback. Callers get control back at once; the network call and every callback run
 * on a pool thread.
 */
package com.lantalio.faceverify.trace;

import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.info.PtraceLogRequest;
import com.lantalio.faceverify.net.HttpCallback2;
import com.lantalio.faceverify.net.HttpClient;
import com.lantalio.faceverify.net.HttpResponse2;
import com.lantalio.faceverify.net.RequestParams;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TraceRequestSender {
    private static ExecutorService executor;

    public static synchronized void send(final String url, final PtraceLogRequest logRequest,
                            final HttpCallback2 httpCallback2) {
        ServerConfig.getInstance().isTestEnv();
        final RequestParams params = new RequestParams.Builder().setParams(logRequest).build();
        // The pool is created lazily on the first send; because the method is synchronized, only
        // one pool is ever created.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On the worker, the callback's notifyFailure is called with an empty message
                // before the POST is made.
                httpCallback2.notifyFailure("");
                HttpClient httpClient = new HttpClient();
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // The response is passed to notifyError and then, by status, to postSuccess for
                // 200 or to processResponse for any other code.
                HttpResponse2 errorResponse = httpClient.postForResponse(url, params, headers);
                httpCallback2.notifyError(errorResponse);
                String response = "response_code = " + errorResponse.statusCode;
                ServerConfig.getInstance().isTestEnv();
                if (errorResponse.statusCode == 200) {
                    httpCallback2.postSuccess(errorResponse);
                } else {
                    httpCallback2.processResponse(errorResponse);
                }
            }
        });
    }


}
