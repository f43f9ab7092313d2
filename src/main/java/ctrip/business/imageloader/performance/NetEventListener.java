/*
 * Records the timing of one OkHttp call into a JSONObject that NetEventListenerFactory takes from
 * the request tag, so the caller reads the results from that same object. Each start callback
 * stores a wall-clock millisecond stamp in a field and in the JSON, and recordEnd writes the
 * matching end stamp and elapsed time. reusedConn starts true and only dnsEnd clears it, which
 * decides whether first-package and total times count from requestStart or from dnsStart. When the
 * call ends or fails, reportNqe hands request-to-response latency and TCP connect time to
 * NqeManger.
 */
package ctrip.business.imageloader.performance;

import ctrip.android.httpv2.nqe.NqeManger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NetEventListener extends EventListener {

    private final JSONObject netJson;
    private long connectEnd;
    private long connectStart;
    private long displayStart;
    private long dnsStart;
    /**
     * Stays true unless a DNS lookup finishes; a call served on a pooled connection gets no DNS
     * events.
     */
    private boolean reusedConn = true;
    private long queueWaitTime;
    private long requestStart;
    private long responseStart;
    private long firstPackageTime;
    private long secureConnectStart;
    private long secureConnectEnd;

    public NetEventListener(JSONObject json) {
        netJson = json;
        putJson("reusedConn", "1");
        // optLong yields 0 when the tag holds no displayStart, and the value is written back so
        // the key is present as a long.
        displayStart = netJson.optLong("displayStart");
        putJson("displayStart", displayStart);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = System.currentTimeMillis();
        putJson("domainLookupStart", dnsStart);

        // Time queued before network work began, e.g. displayStart 1000 and dnsStart 1250 give
        // 250.
        queueWaitTime = dnsStart - displayStart;
        putJson("queueWaitTime", queueWaitTime);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        recordEnd("domainLookupEnd", "dnsTime", dnsStart);
        reusedConn = false;
        putJson("reusedConn", "0");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = System.currentTimeMillis();
        putJson("connectStart", connectStart);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectEnd = System.currentTimeMillis();
        recordEnd("connectEnd", "connectTime", connectStart);

        // Set here after a fresh connect; on a reused connection it stays 0 until
        // requestHeadersStart or requestBodyStart fills it.
        requestStart = System.currentTimeMillis();
        putJson("requestStart", requestStart);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioe) {
        // A failed attempt still records connectEnd, so reportNqe can derive tcpTime for a failed
        // call; a later connect attempt overwrites these stamps.
        connectEnd = System.currentTimeMillis();
        recordEnd("connectEnd", "connectTime", connectStart);
    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectStart = System.currentTimeMillis();
        putJson("secureConnectionStart", secureConnectStart);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureConnectEnd = System.currentTimeMillis();
        recordEnd("secureConnectionEnd", "sslTime", secureConnectStart);
    }

    @Override
    public void requestHeadersStart(Call call) {
        // Each block fills its value only when no earlier connect or DNS step did, so both values
        // are fixed once; without DNS, queue time is measured up to the request start instead.
        if (requestStart == 0) {
            requestStart = System.currentTimeMillis();
            putJson("requestStart", requestStart);
        }
        if (queueWaitTime == 0) {
            queueWaitTime = requestStart - displayStart;
            putJson("queueWaitTime", queueWaitTime);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // requestBodyEnd later overwrites the same two keys when a body is sent, so the stored
        // requestTime then covers headers and body.
        recordEnd("requestEnd", "requestTime", requestStart);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (requestStart == 0) {
            requestStart = System.currentTimeMillis();
            putJson("requestStart", requestStart);
        }

        if (queueWaitTime == 0) {
            queueWaitTime = requestStart - displayStart;
            putJson("queueWaitTime", queueWaitTime);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        recordEnd("requestEnd", "requestTime", requestStart);
    }

    @Override
    public void responseHeadersStart(Call call) {
        // The zero check keeps the earlier of header start and body start, as both callbacks share
        // this field.
        if (responseStart == 0) {
            responseStart = System.currentTimeMillis();
            putJson("responseStart", responseStart);
        }
        evaluateFirstPageTime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // responseBodyEnd rewrites responseEnd, responseTime and totalTime, so the final values
        // reflect the end of the body when one is read.
        recordEnd("responseEnd", "responseTime", responseStart);

        long responseEnd = System.currentTimeMillis();
        evaluateTotalTime(responseEnd);

        // Concatenation stores the Protocol's string form rather than the enum.
        putJson("protocol", response.protocol() + "");
    }

    @Override
    public void responseBodyStart(Call call) {
        if (responseStart == 0) {
            responseStart = System.currentTimeMillis();
            putJson("responseStart", responseStart);
        }
        evaluateFirstPageTime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        recordEnd("responseEnd", "responseTime", responseStart);
        long responseEnd = System.currentTimeMillis();
        evaluateTotalTime(responseEnd);
    }

    @Override
    public void callEnd(Call call) {
        reportNqe(true);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        reportNqe(false);
    }

    /**
     * durationMills is responseStart minus requestStart and tcpTime is the connect span minus the
     * TLS span; each is 0 when its stamps are missing, e.g. connect 100 to 400 with TLS 200 to 350
     * gives tcpTime 150.
     */
    private void reportNqe(boolean succ) {
        long durationMills = 0;
        long tcpTime = 0;
        if (responseStart > 0 && requestStart > 0) {
            durationMills = responseStart - requestStart;
        }
        if (connectEnd > 0 && connectStart > 0) {
            long sslTime = 0;
            if (secureConnectEnd > 0 && secureConnectStart > 0) {
                sslTime = secureConnectEnd - secureConnectStart;
            }
            tcpTime = connectEnd - connectStart -sslTime;
        }
        NqeManger.getInstance().reportHTTP(succ, durationMills, tcpTime);
    }

    /**
     * Takes its own timestamp, so the stored end can differ slightly from a field stamped just
     * before the call.
     */
    private void recordEnd(String tag, String extra, long start) {
        long end = System.currentTimeMillis();
        putJson(tag, end);
        putJson(extra, end - start);
    }

    /**
     * Put failures are printed and swallowed so a callback never throws back into the OkHttp call.
     */
    private void putJson(String key, Object value) {
        if (netJson != null && key != null && value != null) {
            try {
                netJson.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Computed once per call; with a fresh connection dnsStart 1000 and responseStart 1600 give
     * 600, while a reused connection measures from requestStart.
     */
    private void evaluateFirstPageTime() {
        if (firstPackageTime == 0) {
            if (reusedConn) {
                firstPackageTime = responseStart - requestStart;
            } else {
                firstPackageTime = responseStart - dnsStart;
            }
            putJson("firstPackageTime", firstPackageTime);
        }
    }

    /**
     * Uses the same base as firstPackageTime, so both figures include DNS, connect and TLS only
     * when the connection was new.
     */
    private void evaluateTotalTime(long time) {
        putJson("totalTime", time -(reusedConn?requestStart:dnsStart));
    }
}
