/*
 * Base callback for a request run on a worker thread: it reads or parses the response on that
 * thread, then posts the matching abstract hook to the main thread through one shared Handler.
 * processResponse builds a text body and calls onLoaded, postSuccess calls onSuccess, and
 * notifyFailure and notifyError forward a message or the raw result. Subclasses supply
 * parseResponse, which runs on the calling worker thread, and the four hooks, which always run on
 * the main thread.
 */
package com.lantalio.faceverify.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.config.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class HttpCallback2<T> {
    /**
     * Static and bound to the main looper, so hooks from any pool thread are delivered on the UI
     * thread in posting order.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Joins lines with a trailing "\n" after each, so the text ends in a newline even if the body
     * did not; any read error, including a null stream, returns null, and the finally block closes
     * the stream either way.
     */
    String readStream(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            inputStream.close();
            return builder.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Picks the body source in order: response stream, then error stream, then the exception
     * message, else an empty string.
     */
    public void processResponse(final HttpResult respData) {
        final String msg;
        if (respData.inputStream != null) {
            msg = readStream(respData.inputStream);
        } else if (respData.errorStream != null) {
            msg = readStream(respData.errorStream);
        } else if (respData.exception != null) {
            msg = respData.exception.getMessage();
        } else {
            msg = "";
        }
        respData.responseText = msg;
        // Parsing happens here on the worker thread; only the hook call is posted to the main
        // thread.
        final T parsed = parseResponse(respData);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoaded(parsed);
            }
        });
    }

    /**
     * 网络请求成功
     */
    public void postSuccess(final HttpResult respData) {
        // Unlike processResponse this does not fill responseText, so parseResponse must read the
        // stream itself.
        final T parsed = parseResponse(respData);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ServerConfig.getInstance().isTestEnv()) {
                    String msg = "notifyNetSuccess: " + JSON.toJSONString(parsed);
                    ServerConfig.getInstance().isTestEnv();
                }
                onSuccess(parsed);
            }
        });
    }

    public void notifyFailure(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(msg);
            }
        });
    }

    public void notifyError(final HttpResult respData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(respData);
            }
        });
    }

    public abstract T parseResponse(HttpResult respData);

    public abstract void onLoaded(T parsed);

    public abstract void onSuccess(T parsed);

    public abstract void onFailure(String msg);

    public abstract void onError(HttpResult respData);
}
