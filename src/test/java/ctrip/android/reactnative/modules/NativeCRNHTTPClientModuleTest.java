package ctrip.android.reactnative.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import standin.gateway.GatewayStandInServer;

/** A page's fetch goes through the app's HTTP client to the gateway and the answer resolves its promise. */
@RunWith(RobolectricTestRunner.class)
public class NativeCRNHTTPClientModuleTest {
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
        http.fetch("12538/createclientid.json",
                JavaOnlyMap.of("method", "POST", "body", JavaOnlyMap.of("deviceId", "device-1", "appId", "5107")),
                new PromiseImpl(args -> answer.set(args[0]), args -> answer.set(args[0])));
        GatewayTestSupport.await(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ReadableMap);
        String body = String.valueOf(((ReadableMap) answer.get()).toHashMap());
        assertTrue(body, body.matches(".*\\d{20}.*"));
        assertEquals(1, server.received.stream().filter(r -> r.contains("createclientid")).count());
    }
}
