package ctrip.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.network.GatewayTestSupport;
import okhttp3.Response;
import standin.gateway.GatewayStandInServer;

/** The legacy client's SOA calls to a full URL reach the debug gateway as CTHTTPClient's do. */
@RunWith(RobolectricTestRunner.class)
public class CtripHTTPClientV2GatewayTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void soaPostToAFullUrlGoesToTheDebugGateway() throws Exception {
        // The route echoes the received body length, so a match proves the body arrived whole:
        // {"crash":"x"} is 13 characters, giving "got":13.
        server.route("11600/collectCrashV2", body -> "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"got\":" + body.length() + "}");
        String body = "{\"crash\":\"x\"}";
        // try-with-resources closes the response and its body once the checks are done.
        try (Response r = CtripHTTPClientV2.getInstance().syncPostWithTimeout(
                "https://api.crashreport.example/restapi/soa2/11600/collectCrashV2.json", body, 5000)) {
            assertNotNull(r);
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains("\"got\":" + body.length()));
            assertEquals("127.0.0.1", r.request().url().host());
        }
        // The newest log entry is the last one; it holds the request path, a space, and then the
        // JSON body.
        assertTrue(server.received.get(server.received.size() - 1).startsWith("/restapi/soa2/11600/collectCrashV2.json {"));
    }
}
