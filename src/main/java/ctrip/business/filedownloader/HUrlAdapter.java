/*
 * Sends one HttpRequest over java.net.HttpURLConnection and turns the reply into the module's
 * HttpResponse. performRequest opens the connection and applies the timeouts, headers and method.
 * getResponse then reads the status, headers and a body stream. Any IOException along the way is
 * rethrown as HttpException.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;
import ctrip.business.filedownloader.http.ResponseBody;
import ctrip.business.filedownloader.http.StatusLine;
import ctrip.business.filedownloader.utils.Precondition;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Http实现接口{@link HttpAdapter}，这里是基于{@link java.net.HttpURLConnection}的实现
 *
 * @see HttpAdapter
 */
public final class HUrlAdapter implements HttpAdapter {

    /**
     * Http连接超时时间
     */
    private int mConnectTimeout;

    /**
     * 读取数据超时
     */
    private int mReadTimeout;

    /**
     * The single timeout is used for both connecting and reading, in milliseconds as
     * HttpURLConnection expects; a value of 0 means no timeout.
     */
    public HUrlAdapter(int pConnectTimeout) {
        this.mConnectTimeout = pConnectTimeout;
        this.mReadTimeout = this.mConnectTimeout;
    }

    @Override
    public HttpResponse performRequest(HttpRequest pHttpRequest) throws HttpException {
        Precondition.checkNotNull(pHttpRequest);
        try {
            URL url = new URL(pHttpRequest.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(this.mConnectTimeout);
            conn.setReadTimeout(this.mReadTimeout);

            Map<String, String> headers = pHttpRequest.getHeaders();
            // addRequestProperty adds a value rather than replacing one, so a name already set on
            // the connection ends up with more than one value.
            for (String name : headers.keySet()) {
                conn.addRequestProperty(name, headers.get(name));
            }

            // 请求的方法
            conn.setRequestMethod(pHttpRequest.getMethod());

            return getResponse(conn);
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private HttpResponse getResponse(HttpURLConnection pConn) throws IOException {
        int code = pConn.getResponseCode();
        String message = pConn.getResponseMessage();
        // The protocol string is fixed to http/1.1 and is not read from the connection.
        StatusLine statusLine = new StatusLine(code, message, "http/1.1");
        Map<String, List<String>> headers = pConn.getHeaderFields();
        // The body wraps the live input stream, so the connection stays open until the caller
        // reads and closes it. For a status of 400 or above getInputStream throws, and
        // performRequest reports that as HttpException.
        ResponseBody body = new ResponseBody(pConn.getInputStream());
        return new HttpResponse(statusLine, headers, body);
    }
}
