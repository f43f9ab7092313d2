/*
 * Sends one blocking POST on the calling thread and returns the response text only for a 2xx
 * status. The URL passes through SOAHTTPUtil.generateUrl before the connection opens, and the
 * optional listener is told of every outcome.
 */
package com.ctrip.ubt.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ctrip.android.http.SOAHTTPUtil;

/** Blocking POST of a text body, used for bill uploads. */
public class HttpDownUtil {
    public interface HttpPostFinishedListener {
        void onPostFinished(String url, int rspCode, String result);
    }

    /** posts body (as JSON when isJson) and returns the answer text, null on failure */
    public static String sendPost(String url, String body, boolean isJson, HttpPostFinishedListener listener) {
        int code = -1;
        String result = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SOAHTTPUtil.generateUrl(url, true, false)).openConnection();
            // Connecting and reading each time out after 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", isJson ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body sends an empty request body.
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            code = conn.getResponseCode();
            // A status of 400 or above has its body on the error stream, which may be null, hence
            // the null check in the loop.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while (in != null && (n = in.read(b)) != -1) buf.write(b, 0, n);
                result = buf.toString("UTF-8");
            }
        } catch (Exception e) {
            // An exception leaves code at -1, or at the status already read, and result null.
            LogCatUtil.e("HttpDownUtil", "post failed: " + url, e);
        }
        // The listener is called for failures and error answers too; for example, a 500 gives it
        // code 500 with the error text while the caller gets null.
        if (listener != null) listener.onPostFinished(url, code, result);
        return code >= 200 && code < 300 ? result : null;
    }
}
