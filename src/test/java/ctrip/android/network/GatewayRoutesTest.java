/*
 * Checks that a handler registered on GatewayStandInServer for one SOA path answers a request the
 * app's CTHTTPClient sends to that path. setUp starts the server and points the network setup at
 * it through GatewayTestSupport. tearDown closes it, so each test gets its own server. The test
 * registers the route before sending, then runs the main looper until the callback has stored
 * either the decoded bean or the error.
 */
package ctrip.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import standin.gateway.GatewayStandInServer;

/** Another stand-in's service, added to the gateway stand-in, answers the app's SOA call. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRoutesTest {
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
     * Serves as both the request and the response bean: the request fills name, and the text field
     * of the response JSON is parsed back into text.
     */
    public static class Greeting {
        public String name;
        public String text;
    }

    @Test
    public void routedServiceAnswersTheSOACall() throws Exception {
        // The handler reads name from the posted JSON body and answers with a Success ack; for
        // name "ann" the text is "hello ann".
        server.route("44444/json/greet", body -> {
            JSONObject req = JSONObject.parseObject(body);
            return "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"text\":\"hello " + req.getString("name") + "\"}";
        });
        Greeting g = new Greeting();
        g.name = "ann";
        // Holds whichever arrives first, a Greeting or a CTHTTPError, so one wait covers both
        // outcomes and the assertion message shows the error's text.
        final AtomicReference<Object> got = new AtomicReference<>();
        CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest("44444/json/greet", g, Greeting.class), new CTHTTPCallback<Greeting>() {
            @Override
            public void onResponse(CTHTTPResponse<Greeting> response) {
                got.set(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError error) {
                got.set(error);
            }
        });
        // Callbacks are delivered on the main looper, so the wait has to keep running it rather
        // than block the thread.
        GatewayTestSupport.await(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Greeting);
        assertEquals("hello ann", ((Greeting) got.get()).text);
    }
}
