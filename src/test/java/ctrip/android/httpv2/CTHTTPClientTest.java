package ctrip.android.httpv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

/** The SOA client's answers beyond the plain success: a retry, the error kinds and the cache. */
@RunWith(RobolectricTestRunner.class)
public class CTHTTPClientTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Body type for both the request and the response; the word field is filled from the gateway's
     * JSON answer.
     */
    public static class Echo {
        public String word;
    }

    /**
     * Both callbacks store into one reference, so the class of the returned object tells which
     * path ran; a null cache leaves the request's cache settings untouched.
     */
    private Object send(String service, String word, CTHTTPClient.CacheConfig cache, boolean retry) throws Exception {
        Echo body = new Echo();
        body.word = word;
        final AtomicReference<Object> got = new AtomicReference<>();
        CTHTTPRequest<Echo> request = CTHTTPRequest.buildHTTPRequest(service, body, Echo.class);
        if (cache != null) request.cacheConfig(cache);
        // retry=false disables retry; only the flaky and down cases pass true.
        request.disableRetry(!retry);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<Echo>() {
            @Override
            public void onResponse(CTHTTPResponse<Echo> response) {
                got.set(response);
            }

            @Override
            public void onError(CTHTTPError error) {
                got.set(error);
            }
        });
        GatewayTestSupport.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void aFailedAttemptIsRetriedOnceWhenTheRequestAllowsIt() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server.route("55501/json/flaky", body -> {
            // Only the first call fails, so one retry gets the success answer and the count ends
            // at 2.
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("busy");
            return "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"word\":\"again\"}";
        });
        Object r = send("55501/json/flaky", "x", null, true);
        assertTrue(String.valueOf(r), r instanceof CTHTTPResponse);
        assertEquals("again", ((Echo) ((CTHTTPResponse<?>) r).responseBean).word);
        assertEquals(2, calls.get());
    }

    @Test
    public void ackFailureAndRepeatedServerErrorsAreErrors() throws Exception {
        server.route("55502/json/refuse", body -> "{\"ResponseStatus\":{\"Ack\":\"Failure\"}}");
        Object refused = send("55502/json/refuse", "x", null, false);
        assertTrue(String.valueOf(refused), refused instanceof CTHTTPError);
        // A reply whose Ack is Failure arrives as an error with code -9002, even though the HTTP
        // exchange itself worked.
        assertEquals(-9002, ((CTHTTPError<?>) refused).exception.errorCode);

        AtomicInteger calls = new AtomicInteger();
        server.route("55503/json/down", body -> {
            calls.incrementAndGet();
            throw new IllegalStateException("down");
        });
        Object down = send("55503/json/down", "x", null, true);
        assertTrue(String.valueOf(down), down instanceof CTHTTPError);
        assertEquals(500, ((CTHTTPError<?>) down).statusCode);
        // Two calls with retry allowed and still an error carrying 500 show one retry and no more.
        assertEquals(2, calls.get());
    }

    @Test
    public void aCachedAnswerIsServedWithoutAskingAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Each real call answers n followed by its call number, so n1 on the second send proves
        // that answer is the first call's cached body.
        server.route("55504/json/echo", body -> "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"word\":\"n" + calls.incrementAndGet() + "\"}");
        CTHTTPResponse<?> first = (CTHTTPResponse<?>) send("55504/json/echo", "x", new CTHTTPClient.CacheConfig(60000), false);
        // Same service, body and cache setting as the first send, so it finds the entry the first
        // one stored.
        CTHTTPResponse<?> second = (CTHTTPResponse<?>) send("55504/json/echo", "x", new CTHTTPClient.CacheConfig(60000), false);
        assertFalse(first.fromCache);
        assertTrue(second.fromCache);
        assertEquals("n1", ((Echo) second.responseBean).word);
        assertEquals(1, calls.get());
    }
}
