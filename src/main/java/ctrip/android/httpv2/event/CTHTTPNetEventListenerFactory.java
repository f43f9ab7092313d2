/*
 * Gives every OkHttp call its own listener that times the whole call and its TCP connect. When the
 * call ends or fails, it reports both times and the outcome to the network quality estimator.
 */
package ctrip.android.httpv2.event;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import ctrip.android.httpv2.nqe.NqeManger;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/** Gives each OkHttp call a listener that reports its duration and TCP connect time to the NQE. */
public class CTHTTPNetEventListenerFactory implements EventListener.Factory {

    @Override
    public EventListener create(Call call) {
        return new EventListener() {
            private long callStart;
            private long connectStart;
            // Stays 0 when the call reuses a pooled connection, since OkHttp then fires no connect
            // events; after several connect attempts only the last one counts.
            private long connectTime;

            @Override
            public void callStart(Call call) {
                callStart = System.currentTimeMillis();
            }

            @Override
            public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                connectStart = System.currentTimeMillis();
            }

            @Override
            public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                connectTime = System.currentTimeMillis() - connectStart;
            }

            @Override
            public void callEnd(Call call) {
                NqeManger.getInstance().reportHTTP(true, System.currentTimeMillis() - callStart, connectTime);
            }

            @Override
            public void callFailed(Call call, IOException ioe) {
                // The duration runs from the start up to the failure; if the connect itself
                // failed, connectEnd never ran and the TCP time stays 0.
                NqeManger.getInstance().reportHTTP(false, System.currentTimeMillis() - callStart, connectTime);
            }
        };
    }
}
