/*
 * Wraps an answer's input stream. close does nothing for a null stream and ignores IOException, so
 * it can be called during cleanup without any error handling.
 */
package ctrip.business.filedownloader.http;

import java.io.IOException;
import java.io.InputStream;

/** The body stream of an answer; close it when done. */
public final class ResponseBody {
    private final InputStream inputStream;

    public ResponseBody(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
