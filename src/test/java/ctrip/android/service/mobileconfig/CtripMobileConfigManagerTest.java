/*
 * Checks that configs fetched from the gateway server reach two kinds of reader: one that waits
 * for readiness and a plain lookup. It also checks that a QR-scanned config for a category
 * overrides the fetched one until the scanned content is set to empty.
 */
package ctrip.android.service.mobileconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class CtripMobileConfigManagerTest {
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
    public void readersGetTheFetchedConfigAndAScannedOneWins() throws Exception {
        // The manager's state is static and other test classes of the same run may have fetched
        // configs already, so readers ask after this fetch.
        server.putConfig("5107", "CRNCacheConfig", "{\"enable\":true}");
        // Set by the fetch callback's boolean. The wait below ends only when the callback passes
        // true.
        final AtomicBoolean fetched = new AtomicBoolean();
        CtripMobileConfigManager.sendGetMobileConfigs(fetched::set);
        GatewayTestSupport.await(fetched::get);
        final AtomicReference<CtripMobileConfigManager.CtripMobileConfigModel> waited = new AtomicReference<>();
        // Hands the model to the reader once the category is ready, rather than returning whatever
        // is present now.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNCacheConfig", waited::set);
        GatewayTestSupport.await(() -> waited.get() != null);

        assertNotNull(waited.get());
        assertTrue(waited.get().configJSON().optBoolean("enable"));
        // A scanned config for the same category shadows the fetched content in plain lookups.
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("CRNCacheConfig", "{\"enable\":false}");
        assertEquals("{\"enable\":false}", CtripMobileConfigManager.getMobileConfigModelByCategory("CRNCacheConfig").configContent);
        // Scanning empty content removes the override, and the fetched content is returned again.
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("CRNCacheConfig", "");
        assertEquals("{\"enable\":true}", CtripMobileConfigManager.getMobileConfigModelByCategory("CRNCacheConfig").configContent);
    }
}
