/*
 * Binds an ephemeral local port and closes it so the port is free, then sends the baffle GET there
 * with a 2000 timeout; the listener is checked right after startHttpJob returns, so the test
 * relies on the result being delivered on the calling thread, exactly once, with the client's FAIL
 * status.
 */
package ctrip.android.pay.foundation.mock;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The baffle server's GET client, as PayMockConfig and CtripPayHttpManager use it.
 */
@RunWith(RobolectricTestRunner.class)
public class CtripPayHttpUrlConnectionTest {

    @Test
    public void aGetToAnUnreachableBaffleServerReportsFailToTheListener() throws Exception {
        int port;
        // Closing the socket leaves a port with nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final List<Integer> statuses = new ArrayList<>();
        CtripPayHttpUrlConnection client = new CtripPayHttpUrlConnection();
        client.setHttpGetParam("http://127.0.0.1:" + port + "/MockServer/appserver?uid=", 2000, new HttpResultListener() {
            @Override
            public void onResult(int status, String result) {
                statuses.add(status);
            }
        });
        client.startHttpJob();
        // One callback only, whose status equals CtripPayHttpClient's FAIL constant.
        assertEquals(1, statuses.size());
        assertEquals(CtripPayHttpClient.Companion.getFAIL(), (int) statuses.get(0));
    }
}
