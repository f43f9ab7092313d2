/*
 * Performs blocking HTTP POST requests with HttpURLConnection: it opens a connection with fixed
 * timeouts, applies the caller's headers, picks the body encoding from the Content-Type header,
 * writes it, and wraps the reply. postForResult hands the open response and error streams back in
 * an HttpResult for a callback to read, while postForResponse closes its streams and returns only
 * a status code. Exceptions are caught and turned into a result instead of being thrown, so
 * callers check the result's fields.
 */
package com.lantalio.faceverify.net;

import android.text.TextUtils;

import com.lantalio.faceverify.config.ServerConfig;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    /**
     * On success the connection is not disconnected and the returned streams stay open; whoever
     * reads them is responsible for closing them.
     */
    public HttpResult postForResult(String url, RequestParams params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, "POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Headers must be applied before the Content-Type is read back, because the body
            // format is decided from that header alone.
            setHeaders(connection, headers);
            String contentType = connection.getRequestProperty("Content-Type");
            String textBody = "";
            // Matching is exact, so a value such as "application/json; charset=utf-8" or a missing
            // header leaves the body empty and nothing is written.
            if ("application/x-www-form-urlencoded".equals(contentType)) {
                textBody = params.toFormBody();
            } else if ("application/json".equals(contentType)) {
                textBody = params.toJson();
            }
            String msg = "##########requestBody:" + textBody;
            ServerConfig.getInstance().isTestEnv();
            connection.connect();
            if (!TextUtils.isEmpty(textBody)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                writer.write(textBody);
                writer.close();
            }
            HttpResult result = new HttpResult();
            // Blocks until the status line arrives, after the body has been written and closed.
            result.responseCode = connection.getResponseCode();
            int length = connection.getContentLength();
            try {
                result.inputStream = new BufferedInputStream(connection.getInputStream());
            } catch (IOException e) {
                // Error statuses have no input stream; the status and error body are kept below.
            }
            // The wrapper is created even when getErrorStream returns null, so errorStream is set
            // on every successful return.
            result.errorStream = new BufferedInputStream(connection.getErrorStream());
            return result;
        } catch (Exception e) {
            // A failed request yields a result whose only set field is the exception; both streams
            // stay unset.
            if (connection != null) {
                connection.disconnect();
            }
            e.printStackTrace();
            HttpResult result = new HttpResult();
            result.exception = e;
            return result;
        }
    }

    /**
     * Only statusCode is filled; both bodies are closed unread and the connection is disconnected.
     * For an error status getInputStream throws, so the catch returns an empty response instead.
     */
    public HttpResponse2 postForResponse(String url, RequestParams params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, "POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            setHeaders(connection, headers);
            String contentType = connection.getRequestProperty("Content-Type");
            String textBody = "";
            if ("application/x-www-form-urlencoded".equals(contentType)) {
                textBody = params.toFormBody();
            } else if ("application/json".equals(contentType)) {
                textBody = params.toJson();
            }
            String msg = "##########requestBody:" + textBody;
            ServerConfig.getInstance().isTestEnv();
            connection.connect();
            if (!TextUtils.isEmpty(textBody)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                writer.write(textBody);
                writer.close();
            }
            HttpResponse2 resp = new HttpResponse2();
            resp.statusCode = connection.getResponseCode();
            int length = connection.getContentLength();
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            InputStream errorStream = new BufferedInputStream(connection.getErrorStream());
            inputStream.close();
            errorStream.close();
            connection.disconnect();
            return resp;
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            e.printStackTrace();
            return new HttpResponse2();
        }
    }

    /**
     * Both branches apply the same 10-second connect and 15-second read timeouts; the https prefix
     * only decides which connection type the result is cast to.
     */
    private HttpURLConnection openConnection(String url, String requestMethod) throws IOException {
        URL urlObj = new URL(url);
        if (url.startsWith("https")) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) urlObj.openConnection();
            httpsConnection.setConnectTimeout(10 * 1000);
            httpsConnection.setReadTimeout(15 * 1000);
            httpsConnection.setRequestMethod(requestMethod);
            return httpsConnection;
        } else {
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setRequestMethod(requestMethod);
            return connection;
        }
    }

    /**
     * A null header map throws here, and the callers' catch turns that into a failed result.
     */
    private void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
    }
}
