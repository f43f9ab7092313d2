/*
 * Wraps another RequestBody, passing its type and length through, and counts the bytes as they are
 * written. Each time a chunk is written it reports the running total to the listener.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/** Request body that reports write progress of the body it wraps. */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once, before writing. When the length is unknown, OkHttp gives -1, so
        // done never becomes true.
        final long total = contentLength();
        // Every write from the wrapped body goes through this sink, which forwards it and then
        // adds its size.
        Sink counting = new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    // With a total of 1000 bytes, chunks of 600 and 400 report (600, 1000, false)
                    // and then (1000, 1000, true).
                    listener.onRequestProgress(written, total, written == total);
                }
            }
        };
        // The wrapped body writes into a buffer over the counting sink, so progress is reported
        // per flushed chunk and not per small write.
        BufferedSink buffered = Okio.buffer(counting);
        requestBody.writeTo(buffered);
        // Without this flush, bytes still held in the buffer would not reach the counting sink,
        // and the final progress report would be missing.
        buffered.flush();
    }
}
