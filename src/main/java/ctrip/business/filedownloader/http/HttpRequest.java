/*
 * Describes a downloader request: its URL, a method code and its headers. Requests are made only
 * through Builder. Builder(HttpRequest) copies an existing request so that it can be changed, as
 * GetSizeTask does to switch GET to HEAD.
 */
package ctrip.business.filedownloader.http;

import java.util.HashMap;
import java.util.Map;

/** A request of the downloader: URL, method and headers. */
public final class HttpRequest {
    public static final int GET = 0;
    public static final int HEAD = 1;
    private final String url;
    private final int method;
    private final Map<String, String> headers;

    private HttpRequest(Builder b) {
        url = b.url;
        method = b.method;
        // The headers are copied, so changing the builder later does not touch a request already
        // built. getHeaders, however, returns this request's own map.
        headers = new HashMap<>(b.headers);
    }

    public String getUrl() {
        return url;
    }

    /** "GET" or "HEAD" */
    public String getMethod() {
        // Any method code other than HEAD is reported as "GET".
        return method == HEAD ? "HEAD" : "GET";
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        private String url;
        /**
         * A new builder starts with GET unless setMethod is called.
         */
        private int method = GET;
        private final Map<String, String> headers = new HashMap<>();

        public Builder() {
        }

        public Builder(HttpRequest request) {
            url = request.url;
            method = request.method;
            // Copies the headers of the source, so the new request can add or replace headers
            // without changing the source's map.
            headers.putAll(request.headers);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
