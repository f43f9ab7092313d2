/*
 * Holds one answer: status line, headers and body stream, all stored as given. getCode and
 * getMessage read through to the status line, so a response built without one throws
 * NullPointerException on them. Headers may be null, which GetSizeTask checks for.
 */
package ctrip.business.filedownloader.http;

import java.util.List;
import java.util.Map;

/** An answer to the downloader: status, headers and body. */
public final class HttpResponse {
    private final StatusLine statusLine;
    private final Map<String, List<String>> headers;
    private final ResponseBody responseBody;

    public HttpResponse(StatusLine statusLine, Map<String, List<String>> headers, ResponseBody responseBody) {
        this.statusLine = statusLine;
        this.headers = headers;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return statusLine.getCode();
    }

    public String getMessage() {
        return statusLine.getMessage();
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }
}
