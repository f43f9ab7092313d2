/*
 * Drives the HTTP client native module against a local gateway server that each test starts in
 * setUp and closes in tearDown. Each test takes the module from a freshly started host and calls
 * fetch with a promise whose resolve and reject both store into one reference. The test then polls
 * until that reference is set, so a rejection ends the wait just as a success does, and the
 * assertions tell the two apart. The server records the request texts it receives and can be given
 * extra routes, which the cancel test uses to hold a reply back.
 */
package ctrip.android.reactnative.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import standin.gateway.GatewayStandInServer;

/** A page's fetch goes through the app's HTTP client to the gateway and the answer resolves its promise. */
@RunWith(RobolectricTestRunner.class)
public class NativeCRNHTTPClientModuleTest {
    /**
     * Keeps the request texts it received in `received`, which the tests search to confirm what
     * reached the gateway.
     */
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        CRNTestApp.init();
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fetchResolvesWithTheServiceAnswer() throws Exception {
        NativeCRNHTTPClientModule http = (NativeCRNHTTPClientModule) CRNTestApp.startHost().getCurrentReactContext().getNativeModule("CRNHTTPClient");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The params carry the HTTP method and a JSON body, and the promise callbacks store the
        // first argument, whether the call succeeds or fails.
        http.fetch("12538/createclientid.json",
                JavaOnlyMap.of("method", "POST", "body", JavaOnlyMap.of("deviceId", "device-1", "appId", "5107")),
                new PromiseImpl(args -> answer.set(args[0]), args -> answer.set(args[0])));
        GatewayTestSupport.await(() -> answer.get() != null);
        // The answer is passed as the message, so when it is not a map the failure prints what
        // came back instead.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ReadableMap);
        String body = String.valueOf(((ReadableMap) answer.get()).toHashMap());
        // The flattened map must contain a run of twenty digits somewhere; the pattern only checks
        // that such a run exists, not which field holds it.
        assertTrue(body, body.matches(".*\\d{20}.*"));
        // Exactly one recorded request mentions createclientid, so the fetch reached the gateway
        // once, with no retry or duplicate send.
        assertEquals(1, server.received.stream().filter(r -> r.contains("createclientid")).count());
    }

    @Test
    public void cachedAnswerReadsTheSameAsTextAndAsMap() throws Exception {
        NativeCRNHTTPClientModule http = (NativeCRNHTTPClientModule) CRNTestApp.startHost().getCurrentReactContext().getNativeModule("CRNHTTPClient");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The cachePolicy map asks the module to keep the answer under the key client-id with an
        // expiry of 300, and both reads below name only that key.
        http.fetch("12538/createclientid.json",
                JavaOnlyMap.of("method", "POST", "body", JavaOnlyMap.of("deviceId", "device-2", "appId", "5107"),
                        "cachePolicy", JavaOnlyMap.of("enableCache", true, "cacheKey", "client-id", "cacheExpireTime", 300)),
                new PromiseImpl(args -> answer.set(args[0]), args -> answer.set(args[0])));
        GatewayTestSupport.await(() -> answer.get() != null);
        // The read happens after the promise settled, since it is the fetch that fills the cache.
        ReadableMap cached = http.getCacheResponse(JavaOnlyMap.of("cacheKey", "client-id"));
        assertTrue(cached.hasKey("clientId"));
        JSONObject text = new JSONObject(http.getCacheResponseString(JavaOnlyMap.of("cacheKey", "client-id")));
        // The map read and the string read, parsed as JSON, must agree on clientId, so both come
        // from the same stored answer.
        assertEquals(cached.getString("clientId"), text.getString("clientId"));
    }

    @Test
    public void cancelledFetchGetsNoAnswer() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The route holds its reply for up to ten seconds, until release is counted down, which
        // keeps the request open while the test cancels it.
        server.route("slowService", body -> {
            release.await(10, TimeUnit.SECONDS);
            return "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"value\":1}";
        });
        NativeCRNHTTPClientModule http = (NativeCRNHTTPClientModule) CRNTestApp.startHost().getCurrentReactContext().getNativeModule("CRNHTTPClient");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The same params, sequenceId included, go to both fetch and cancelFetch, so the cancel
        // names the exact request in flight.
        ReadableMap params = JavaOnlyMap.of("method", "POST", "body", JavaOnlyMap.of("k", "v"), "sequenceId", "seq-1");
        http.fetch("12345/slowService.json", params, new PromiseImpl(args -> answer.set(args[0]), args -> answer.set(args[0])));
        // Waiting until the server has seen the request makes the cancel hit a request already
        // sent, not one still queued.
        GatewayTestSupport.await(() -> String.valueOf(server.received).contains("slowService"));
        http.cancelFetch("12345/slowService.json", params);
        // Releasing only after the cancel means the server's success reply arrives after the
        // request was cancelled.
        release.countDown();
        GatewayTestSupport.await(() -> answer.get() instanceof ReadableMap);
        // The test fails if the reply, sent after the cancel, still reached the promise as a map.
        assertFalse(String.valueOf(answer.get()), answer.get() instanceof ReadableMap);
    }
}
