/*
 * Checks how SOAHTTPUtil builds request URLs from the network environment and the debug gateway
 * address kept in SystemParams storage. Under FAT, both relative SOA paths and absolute URLs go
 * over http to the stored IP and port. Under PRD, the stored address is ignored. The file also
 * checks SOA code parsing and timeout rounding to the client default.
 */
package ctrip.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;

@RunWith(RobolectricTestRunner.class)
public class SOAHTTPUtilTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private static void debugGateway(String ip, int port) {
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", ip);
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", port);
    }

    @Test
    public void debugGatewayReceivesRelativeAndAbsoluteRequestsOutsideProduction() {
        // The environment is saved before each test's URL calls, so each test sets the mode it
        // checks rather than relying on order.
        Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
        debugGateway("127.0.0.1", 8081);
        assertEquals("http://127.0.0.1:8081/restapi/soa2/12538/createclientid.json?disable_redirect_https=1",
                SOAHTTPUtil.generateUrl("12538/createclientid.json", true, false));
        // The existing query a=1 is kept, and the redirect flag is appended after it with an
        // ampersand.
        assertEquals("http://127.0.0.1:8081/restapi/soa2/18088/getAppConfig.json?a=1&disable_redirect_https=1",
                SOAHTTPUtil.generateUrl("https://m.config.example/restapi/soa2/18088/getAppConfig.json?a=1", true, false));
        // This path has no restapi/soa2 part and gets no disable_redirect_https flag; only the
        // scheme and host change.
        assertEquals("http://127.0.0.1:8081/bee/collect", SOAHTTPUtil.generateUrl("http://s.uat.collector.example/bee/collect", true, false));
    }

    @Test
    public void productionIgnoresTheDebugGateway() {
        Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
        debugGateway("127.0.0.1", 8081);
        // A relative path is prefixed with the production SOA base, even though a gateway address
        // is stored.
        assertEquals(HttpConfig.PRD_SOA_BASE + "12538/createclientid.json", SOAHTTPUtil.generateUrl("12538/createclientid.json", true, false));
        assertEquals("https://m.config.example/x", SOAHTTPUtil.generateUrl("https://m.config.example/x", true, false));
    }

    @Test
    public void soaCodeIsServiceAndOperation() {
        // For .../soa2/12538/json/createClientId.json, the service is the number after soa2 and
        // the operation is the file name without .json; the json segment and the query are
        // dropped.
        Pair<String, String> code = SOAHTTPUtil.parseSOACode("https://m.app.example/restapi/soa2/12538/json/createClientId.json?x=1");
        assertEquals("12538", code.first);
        assertEquals("createClientId", code.second);
        assertNull(SOAHTTPUtil.parseSOACode("https://m.app.example/other/path"));
        // A 1000 ms timeout does not come back as 1000 but as the client's default timeout.
        assertTrue(SOAHTTPUtil.formatTimeout(1000) == CtripHTTPClientV2.kDefaultTimeout);
    }
}
