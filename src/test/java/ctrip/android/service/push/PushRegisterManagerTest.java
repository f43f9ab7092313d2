/*
 * Covers push registration against the gateway server. A token handed to the receiver's onToken
 * callback must end up on the server under the saved client id, along with the app id and an empty
 * user id. A registration that has no token must report failure and leave nothing stored.
 * FoundationContextHolder gets the application and a client id is saved before each test.
 */
package ctrip.android.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.b.welfare.CtripPushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** A new push token is bound to the app's client id at the gateway; a registration without a token fails. */
@RunWith(RobolectricTestRunner.class)
public class PushRegisterManagerTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        server = GatewayTestSupport.start();
        // Both tests look up the server's pushRegistrations map under this key.
        ClientID.saveClientID("12001100010000000001");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void newTokenIsRegisteredUnderTheClientId() throws Exception {
        // Goes in through the receiver with only a context and a token. The stored registration is
        // still expected to carry app id 5107 and an empty user id.
        new CtripPushReceiver().onToken(RuntimeEnvironment.getApplication(), "token-abc", null);
        GatewayTestSupport.await(() -> server.pushRegistrations.containsKey(ClientID.getClientID()));
        JSONObject registered = server.pushRegistrations.get(ClientID.getClientID());
        assertEquals("token-abc", registered.getString("token"));
        assertEquals("5107", registered.getString("appId"));
        assertEquals("", registered.getString("userId"));
    }

    @Test
    public void registrationWithoutATokenFails() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        // The callback writes "success" or "failed", so the wait ends on either outcome. This call
        // must fail.
        PushRegisterManager.registerPush(null, "5107", "user-1", "", null, true, new PushRegisterManager.OnSendRegisterPushInfoResult() {
            @Override
            public void onSuccess() {
                got.set("success");
            }

            @Override
            public void onFailed() {
                got.set("failed");
            }
        });
        GatewayTestSupport.await(() -> got.get() != null);
        assertEquals("failed", got.get());
        // Nothing is stored for the client id, so the failure came without a registration reaching
        // the server.
        assertFalse(server.pushRegistrations.containsKey(ClientID.getClientID()));
    }
}
