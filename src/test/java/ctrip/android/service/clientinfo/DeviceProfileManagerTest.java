/*
 * Uploads a device profile for a saved client id and checks what the gateway server recorded. The
 * server keeps profiles by client id, so the id saved first is the one looked up afterward. The
 * extension map passed to the upload must appear as a nested extension object, beside the app id
 * and the platform.
 */
package ctrip.android.service.clientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfileManagerTest {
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
    public void profileIsKeptUnderTheClientId() throws Exception {
        ClientID.saveClientID("17096547112172216154");
        // Holds "ok" or "failed", so the wait ends on either callback.
        final AtomicReference<String> result = new AtomicReference<>();
        DeviceProfileManager.uploadDeviceProfile(RuntimeEnvironment.getApplication(), "5107", Collections.singletonMap("channel", "test"),
                new DeviceProfileManager.OnSendDeviceInfoResult() {
                    @Override
                    public void onSuccess() {
                        result.set("ok");
                    }

                    @Override
                    public void onFailed() {
                        result.set("failed");
                    }
                });
        GatewayTestSupport.await(() -> result.get() != null);
        assertEquals("ok", result.get());
        // Looked up by the id saved above. A null profile means nothing was stored under that id.
        JSONObject profile = server.deviceProfiles.get("17096547112172216154");
        assertNotNull(profile);
        assertEquals("5107", profile.getString("appId"));
        assertEquals("Android", profile.getString("platform"));
        // The single-entry map passed to the upload arrives as a nested object, not as top-level
        // fields.
        assertEquals("test", profile.getJSONObject("extension").getString("channel"));
    }
}
