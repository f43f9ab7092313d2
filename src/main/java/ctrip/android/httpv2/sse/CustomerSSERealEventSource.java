/*
 * Wraps okhttp-sse's RealEventSource and passes every call straight to it.
 */
package ctrip.android.httpv2.sse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

/** Event source of the SSE client, over okhttp-sse's reader. */
public class CustomerSSERealEventSource implements EventSource {
    private final RealEventSource delegate;

    public CustomerSSERealEventSource(Request request, EventSourceListener listener) {
        delegate = new RealEventSource(request, listener);
    }

    /**
     * Nothing is sent until connect is called with a client; the listener given to the constructor
     * then receives the stream's events.
     */
    public void connect(OkHttpClient client) {
        delegate.connect(client);
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }
}
