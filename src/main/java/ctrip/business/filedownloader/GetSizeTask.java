/*
 * Finds a download's size before it starts. generateRequest copies the call's request and changes
 * only the method to HEAD, and decodeResponse reads the length that getLength returns afterwards.
 */
package ctrip.business.filedownloader;

import java.util.List;
import java.util.Map;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;

/** Asks the remote size with a HEAD request (Content-Length); -1 when the server does not say. */
final class GetSizeTask extends BaseHttpTask {
    private long mLength = -1;

    GetSizeTask(DefaultDownloadCall call) {
        super(call);
    }

    @Override
    String name() {
        return "GetSizeTask";
    }

    @Override
    void decodeResponse(HttpResponse response) throws HttpException {
        // A status outside 200 to 299 throws HTTP_ERROR with the code, and mLength stays -1.
        if (response.getCode() < 200 || response.getCode() >= 300) {
            throw new HttpException(DownloadException.HTTP_ERROR, "get size failed, http code " + response.getCode());
        }
        Map<String, List<String>> headers = response.getHeaders();
        List<String> lengths = headers == null ? null : headers.get("Content-Length");
        // The map lookup matches case exactly, so the lower-case name is tried second. Any other
        // spelling leaves the size unknown.
        if (lengths == null && headers != null) lengths = headers.get("content-length");
        try {
            // Only the first value is used, after trimming: " 2048 " gives 2048. A missing, empty
            // or non-numeric value gives -1.
            mLength = lengths == null || lengths.isEmpty() ? -1 : Long.parseLong(lengths.get(0).trim());
        } catch (NumberFormatException e) {
            mLength = -1;
        }
        // The body stream is closed even though a HEAD answer carries no content.
        response.getResponseBody().close();
    }

    @Override
    HttpRequest generateRequest() {
        return new HttpRequest.Builder(mDownloadCall.getRequest()).setMethod(HttpRequest.HEAD).build();
    }

    long getLength() {
        return mLength;
    }
}
