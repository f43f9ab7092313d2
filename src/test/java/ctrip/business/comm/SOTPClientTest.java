/*
 * Runs the singleton SOTPClient and SOTPConnectionPool against a local gateway server that
 * GatewayTestSupport starts before each test and closes after it. Requests are asynchronous: each
 * callback stores a response/error pair in an AtomicReference, and GatewayTestSupport.await polls
 * until that pair is present. The server's received list records the requests it got, which the
 * tests read to check what was sent. The client and the pool outlive a single test while the
 * server is replaced. A separate test drives ThreadPoolEvent on its own stalled executor to check
 * how it enlarges a response pool.
 */
package ctrip.business.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.sotp.SOTPConnection;
import ctrip.business.sotp.SOTPConnectionPool;
import ctrip.business.util.CommEncodingType;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class SOTPClientTest {
    /**
     * One test replaces the server partway through, so tearDown closes whichever server is
     * current.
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

    @Test
    public void requestGoesOverTheSocketAndTheAnswerIsDeserialized() throws Exception {
        ClientIDRequest request = new ClientIDRequest();
        request.deviceID = "device-1";
        // The entity carries the UTF8 encoding and the response class that the answer is
        // deserialized into.
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance(request, CommEncodingType.UTF8, ClientIDResponse.class);
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // A non-null result marks that the callback ran. Index 0 holds the response entity and
        // index 1 the error.
        SOTPClient.getInstance().sendSOTPRequest(entity, (response, error) -> result.set(new Object[]{response, error}));
        GatewayTestSupport.await(() -> result.get() != null);
        assertNull(result.get()[1]);
        ClientIDResponse response = (ClientIDResponse) ((BusinessResponseEntity) result.get()[0]).getResponseBean();
        assertEquals(20, response.clientID.length());
        // The most recent message the server received must start with exactly these 14 characters,
        // trailing space included.
        assertEquals("sotp:95000001 ", server.received.get(server.received.size() - 1).substring(0, 14));
    }

    /**
     * Sends one ClientIDRequest for the given device id and blocks until the callback stores its
     * response/error pair.
     */
    private Object[] send(String deviceId) throws Exception {
        ClientIDRequest request = new ClientIDRequest();
        request.deviceID = deviceId;
        final AtomicReference<Object[]> result = new AtomicReference<>();
        SOTPClient.getInstance().sendSOTPRequest(BusinessRequestEntity.getInstance(request, CommEncodingType.UTF8, ClientIDResponse.class),
                (response, error) -> result.set(new Object[]{response, error}));
        GatewayTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aStalledResponsePoolAtItsThreadLimitGetsTwoMoreThreads() throws Exception {
        // One core and one maximum thread with an unbounded queue mean that any task submitted
        // while the thread is busy waits in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        try {
            // One task is run to completion first, so the completed count is 1 and stays 1 while
            // the thread is blocked.
            pool.execute(() -> { });
            GatewayTestSupport.await(() -> pool.getCompletedTaskCount() == 1);
            // the only thread hangs on one callback while five more wait behind it
            pool.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
            // Waiting until the blocking task holds the only thread makes sure the five tasks
            // below sit in the queue.
            started.await();
            for (int i = 0; i < 5; i++) {
                pool.execute(() -> { });
            }
            ThreadPoolEvent event = new ThreadPoolEvent(pool, ThreadPoolTypeEnum.SOTP_RESPONSE_HANDLE);

            // the first check notes the completed count, five more that see no progress make a stall
            for (int i = 0; i < 6; i++) {
                event.logSendServiceStatus();
            }

            // The pool grows from one thread to three, with both core and maximum raised, because
            // of the stall seen over the six checks.
            assertEquals(3, pool.getMaximumPoolSize());
            assertEquals(3, pool.getCorePoolSize());
        } finally {
            // The blocked task is released and the pool shut down even when an assertion fails, so
            // its thread does not keep waiting.
            release.countDown();
            pool.shutdown();
        }
    }

    @Test
    public void anIdleConnectionOutlivesTheReadTimeout() throws Exception {
        assertNull(send("device-5")[1]);
        // The connection is taken from the singleton pool right after a successful request.
        SOTPConnection link = SOTPConnectionPool.getInstance().getConnection(null);
        // This is a real sleep, not looper time, one second past the configured read timeout. An
        // idle connection must stay connected rather than time out on reading.
        Thread.sleep(CommConfig.getReadTimeoutInterval() + 1000);
        assertEquals(SOTPConnection.ConnectionStatus.CONNECTED, link.getConnectionStatus());
    }

    @Test
    public void aConnectionTheServerClosedIsReplaced() throws Exception {
        assertNull(send("device-3")[1]);
        server.close(); // the server goes away with the app's connection
        // A short real pause comes before a new server is started in place of the closed one.
        Thread.sleep(200);
        server = GatewayTestSupport.start();
        assertNull(send("device-4")[1]);
        // The first message the new server receives is the SOTP request, so the client opened a
        // new connection and sent to it.
        assertTrue(server.received.get(0).startsWith("sotp:95000001 "));
    }
}
