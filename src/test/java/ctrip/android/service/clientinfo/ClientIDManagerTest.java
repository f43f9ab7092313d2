package ctrip.android.service.clientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        GatewayTestSupport.await(() -> got.get() != null);
        assertTrue(ClientID.isClientIDValid(got.get()));
        assertEquals(got.get(), ClientID.getClientID());
        assertTrue(server.received.get(0).startsWith("/restapi/soa2/12538/createclientid.json"));
    }
}
