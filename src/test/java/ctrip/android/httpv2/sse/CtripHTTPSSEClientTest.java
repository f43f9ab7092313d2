/*
 * Runs the server-sent-events client end to end against a local gateway server started fresh for
 * each test and closed after it. The test registers three events on a path, sends a request
 * through the client singleton and collects the listener callbacks. It waits until either onClosed
 * or onFailure fills the end reference, then checks three things: the status seen in onOpen, the
 * order of the events, and the request line the server recorded.
 */
package ctrip.android.httpv2.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class CtripHTTPSSEClientTest {
    /**
     * Started in setUp and closed in tearDown, so each test sees only its own requests in the
     * received list.
     */
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** a request body the SOA client sends with its common head */
    public static class AskRequest {
        public String question = "weather";
    }

    @Test
    public void eventsArriveInOrderThenTheStreamCloses() throws Exception {
        // Each pair is the event type followed by its data; the listener joins them as
        // "type:data", so sun, rain and done:end must come back in this order.
        server.putEventStream("33333/json/answerStream", Arrays.asList(
                new String[]{"message", "{\"text\":\"sun\"}"},
                new String[]{"message", "{\"text\":\"rain\"}"},
                new String[]{"done", "end"}));
        // The callbacks may run on another thread than the test, so the results go into
        // thread-safe holders the waiting test can read.
        final List<String> events = new CopyOnWriteArrayList<>();
        final AtomicReference<Integer> openStatus = new AtomicReference<>();
        final AtomicReference<Object> end = new AtomicReference<>();
        CTHTTPRequest<Object> request = CTHTTPRequest.buildHTTPRequest("33333/json/answerStream", new AskRequest(), Object.class);
        CtripHTTPSSEClient.getInstance().sendSSERequest(request, new CtripHTTPSSEListener() {
            @Override
            public void onOpen(CtripHTTPSSEResponse response) {
                openStatus.set(response.getStatusCode());
            }

            @Override
            public void onEvent(CtripHTTPSSEResponse response) {
                events.add(response.getResponseType() + ":" + response.getResponseData());
            }

            @Override
            public void onClosed(CtripHTTPSSEResponse response) {
                end.set("closed");
            }

            @Override
            public void onFailure(CtripHTTPSSEResponse response) {
                // Any failure also fills end, which ends the wait; the throwable is kept when
                // there is one so the assertion message shows the cause.
                end.set(response.getThrowable() == null ? "failed" : response.getThrowable());
            }
        });
        GatewayTestSupport.await(() -> end.get() != null);
        assertEquals("closed", end.get());
        assertEquals(Integer.valueOf(200), openStatus.get());
        assertEquals(Arrays.asList("message:{\"text\":\"sun\"}", "message:{\"text\":\"rain\"}", "done:end"), events);
        // The newest recorded entry is this test's request, stored as path then body, e.g.
        // "/restapi/soa2/33333/json/answerStream {...}", with AskRequest's question field in the
        // JSON.
        String sent = server.received.get(server.received.size() - 1);
        assertTrue(sent, sent.startsWith("/restapi/soa2/33333/json/answerStream {"));
        assertTrue(sent, sent.contains("\"question\":\"weather\""));
    }
}
