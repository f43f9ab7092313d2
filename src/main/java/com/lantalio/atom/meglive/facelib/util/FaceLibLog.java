/*
 * Builds one JSON event per call from the key, extra text, the remembered session token, kit
 * version, package name, device model and time, then posts it on a background thread so callers
 * never wait on the network. The token is shared static state: a non-null token passed to the
 * five-argument log replaces it for every later call, including calls from the two shorter
 * overloads.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;
import com.lantalio.atom.meglive.facelib.liveness.LivenessPresenter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event log of the face kit: each event is posted as JSON to the log URL on a background thread;
 * failures are dropped.
 */
public class FaceLibLog {

    /**
     * A single worker thread runs posts one at a time, in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new FaceLibLogThreadFactory());
    /**
     * Last session token seen, shared by all overloads, so events logged without a token reuse it.
     */
    private static String token = "";
    private static String ext = "";

    public static void log(Context context, String key) {
        log(context, token, key, ext, null);
    }

    public static void log(Context context, String key, String extra) {
        log(context, token, key, extra, null);
    }

    public static void log(Context context, String sessionToken, String key, String extra, Map<String, String> values) {
        // A null token keeps the previous one; the short overloads pass the field itself, which
        // leaves it unchanged.
        if (sessionToken != null) {
            token = sessionToken;
        }
        // The event is built on the caller's thread, so "time" is when log was called, not when
        // the post was sent.
        final JSONObject event = new JSONObject();
        event.put("key", key);
        event.put("token", token);
        event.put("ext", extra);
        event.put("version", LivenessPresenter.getVersion());
        event.put("app", context == null ? "" : context.getPackageName());
        event.put("model", Build.MODEL);
        event.put("time", System.currentTimeMillis());
        // Caller values go in last, so a map key such as "time" or "key" replaces the standard
        // field.
        if (values != null) {
            event.putAll(values);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ConfigConstants.getLogUrl()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(event.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the response code makes the request complete; the response body is
                    // never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
