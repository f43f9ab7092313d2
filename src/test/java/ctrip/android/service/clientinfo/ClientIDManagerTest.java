/*
 * Tests client id creation against the gateway server. A successful creation hands the id to the
 * callback and stores it as the app's client id. A thrown server error is retried after a
 * device-clock delay, and an id that fails ClientID's validity check is reported as a failure. The
 * callbacks write into AtomicReferences that the tests poll or drive by moving the main looper's
 * clock.
 */
package ctrip.android.service.clientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientIDManagerTest {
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
    public void createdClientIdIsSavedAsTheAppsClientId() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        ClientIDManager.sendCreateClientID(RuntimeEnvironment.getApplication(), "5107", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onSuccess(String clientId) {
                got.set(clientId);
            }

            @Override
            public void onFailed() {
                got.set("failed");
            }
        }, true);
        // onFailed writes "failed", so the wait ends on either outcome and the asserts below tell
        // them apart.
        GatewayTestSupport.await(() -> got.get() != null);
        assertTrue(ClientID.isClientIDValid(got.get()));
        assertEquals(got.get(), ClientID.getClientID());
        // The first request the server saw must be the creation endpoint; startsWith allows
        // anything after the path.
        assertTrue(server.received.get(0).startsWith("/restapi/soa2/12538/createclientid.json"));
    }

    /**
     * Starts one creation and returns the reference at once, so the caller decides how to move
     * time and how to wait.
     */
    private AtomicReference<String> create() {
        final AtomicReference<String> got = new AtomicReference<>();
        ClientIDManager.sendCreateClientID(RuntimeEnvironment.getApplication(), "5107", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onSuccess(String clientId) {
                got.set(clientId);
            }

            @Override
            public void onFailed() {
                got.set("failed");
            }
        }, true);
        return got;
    }

    @Test
    public void aFailedCreationIsRetriedAndAnInvalidIdIsNot() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Replaces the creation route with a counter. Call 1 throws, call 2 returns a valid id,
        // and any later call returns "123", which the test expects to be rejected as invalid.
        server.route("12538/createclientid", body -> {
            int n = calls.incrementAndGet();
            if (n == 1) throw new IllegalStateException("busy");
            return "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"clientId\":\"" + (n == 2 ? "12001100010000000002" : "123") + "\"}";
        });
        AtomicReference<String> retried = create();
        // The retry is timed on the main looper, so each round moves that clock 500 ms (up to 100
        // rounds, 50 s of device time). The short sleep then gives the network thread time to
        // answer.
        for (int i = 0; i < 100 && retried.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the retry waits 3 s on the device clock
            Thread.sleep(20);
        }
        assertEquals("12001100010000000002", retried.get());
        // Two calls in all: the one that failed and the retry that succeeded.
        assertEquals(2, calls.get());

        // The third call gets "123". The callback must report failure after just this one more
        // request.
        AtomicReference<String> invalid = create();
        GatewayTestSupport.await(() -> invalid.get() != null);
        assertEquals("failed", invalid.get());
        assertEquals(3, calls.get());
    }
}
