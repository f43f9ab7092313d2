/*
 * Runs the upgrade check against the gateway server with a newer, an older and an ignored build,
 * then reads the channel package in the response. Each test publishes a newest build on the server
 * and then calls check, which blocks until the callback fires and asserts that it succeeded.
 */
package ctrip.android.service.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

/** The upgrade check offers a build only when it is newer than the app's inner version (873.006). */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeManagerV2Test {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Runs one check and waits on its callback. Both callback values are packed into one array, so
     * a single AtomicReference shows both that it ran and what it returned. It fails the test if
     * the check reports false.
     */
    private AppUpgradeManagerV2.AppUpgradeResponse check() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        AppUpgradeManagerV2.checkUpgrade("FAT", "test", 1, (ok, response) -> result.set(new Object[]{ok, response}));
        GatewayTestSupport.await(() -> result.get() != null);
        assertNotNull(result.get());
        assertTrue((Boolean) result.get()[0]);
        return (AppUpgradeManagerV2.AppUpgradeResponse) result.get()[1];
    }

    @Test
    public void newerBuildIsOfferedAndAnOlderOneIsNot() throws Exception {
        // 873.007 is newer than the inner version, so a channel package with that version code and
        // name is expected.
        server.putNewestBuild("873.007", "4.0.6", server.getBaseUrl() + "/files/app.apk");
        AppUpgradeManagerV2.AppUpgradeResponse newer = check();
        assertEquals("873.007", newer.channelPackage.versionCode);
        assertEquals("4.0.6", newer.channelPackage.versionName);

        // 873.005 is older, so the check still succeeds but carries no channel package. The last
        // request sent must include the env passed to checkUpgrade.
        server.putNewestBuild("873.005", "4.0.4", server.getBaseUrl() + "/files/app.apk");
        assertNull(check().channelPackage);
        assertTrue(server.received.get(server.received.size() - 1).contains("\"env\":\"FAT\""));
    }

    @Test
    public void anIgnoredBuildIsNotOffered() throws Exception {
        server.putNewestBuild("873.007", "4.0.6", server.getBaseUrl() + "/files/app.apk");
        // Marking that same newer version as ignored before the check is enough to leave the
        // channel package null.
        AppUpgradeManagerV2.ignoreAPPVersion("873.007");
        assertNull(check().channelPackage);
    }
}
