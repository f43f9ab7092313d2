/*
 * Tests NetworkWrapper's send that waits for a network, using Robolectric's connectivity shadow.
 * Each test starts with no active network. It then either restores the network and expects the
 * ping to reach the gateway server, or moves the device clock until the wait gives up and expects
 * error code -100 with nothing sent. setUp saves the real active network so tearDown can put it
 * back.
 */
package ctrip.android.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** A request made without a network waits for it; when it never comes the request fails without being sent. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWrapperTest {
    private GatewayStandInServer server;
    /**
     * Shadow used to take the active network away and bring it back.
     */
    private ShadowConnectivityManager connectivity;
    /**
     * The active network saved before it is cleared; it is restored in tearDown and in the first
     * test.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        server = GatewayTestSupport.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        connectivity = Shadows.shadowOf(cm);
        connectivity.setActiveNetworkInfo(null);
        // The ping route answers with a success ack and pong true, which the first test reads from
        // the response bean.
        server.route("55601/json/ping", body -> "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"pong\":true}");
    }

    @After
    public void tearDown() {
        connectivity.setActiveNetworkInfo(network);
        server.close();
    }

    /**
     * Sends one ping through the wrapper and returns the reference at once. The callback stores
     * either the response bean or the error, so its type shows the outcome. With these arguments,
     * the second test expects an error within 300 steps of 100 ms.
     */
    private AtomicReference<Object> send() {
        final AtomicReference<Object> got = new AtomicReference<>();
        NetworkWrapper.INSTANCE.sendHTTPRequestUntilResponse(CTHTTPRequest.buildHTTPRequestForJson("55601/json/ping", new JSONObject()),
                new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> response) {
                        got.set(response.responseBean);
                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        got.set(error);
                    }
                }, true, Long.MAX_VALUE, 30);
        return got;
    }

    /** the waits are timed on the device clock, which Robolectric only moves when told */
    private static void passTime(long millis) throws InterruptedException {
        // idleFor runs whatever falls due on the main looper in that span. The sleep lets other
        // threads act on it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    @Test
    public void requestIsSentOnceTheNetworkReturns() throws Exception {
        AtomicReference<Object> got = send();
        // After 50 ms with no network, the request must still be held back, so the server has seen
        // nothing.
        passTime(50);
        assertTrue(server.received.isEmpty());
        // Restoring the network and then moving time on lets the held request go out.
        connectivity.setActiveNetworkInfo(network);
        passTime(50);
        GatewayTestSupport.await(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof JSONObject);
        assertTrue(((JSONObject) got.get()).getBooleanValue("pong"));
    }

    @Test
    public void requestFailsUnsentWhenTheNetworkNeverReturns() throws Exception {
        AtomicReference<Object> got = send();
        // At most 300 steps of 100 ms (30 s of device time), stopping as soon as the callback has
        // fired.
        for (int i = 0; i < 300 && got.get() == null; i++) passTime(100);
        GatewayTestSupport.await(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof CTHTTPError);
        // The error must carry code -100, and the server must have seen no request at all.
        assertEquals(-100, ((CTHTTPError<?>) got.get()).exception.errorCode);
        assertTrue(server.received.isEmpty());
    }
}
