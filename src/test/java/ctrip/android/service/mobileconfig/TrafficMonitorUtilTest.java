/*
 * Starts the UBT agent against the gateway server and records a page's traffic through
 * TrafficMonitorUtil. It then finds the resulting traffic metric among the raw uploads the server
 * captured. The metric's tags must name the page and carry the same byte count the call returned.
 * FoundationContextHolder gets the application before the server or the agent starts.
 */
package ctrip.android.service.mobileconfig;

import static org.junit.Assert.assertEquals;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserMetric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** A page's traffic is logged under the page it was used on (the current one after a return from background). */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorUtilTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Both the application and the context are set before anything in the test reads them.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void trafficAfterBackgroundIsLoggedUnderTheCurrentPage() throws Exception {
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.pre_init(RuntimeEnvironment.getApplication());
        // The config is updated after pre_init and before init, so the agent already has it when
        // it starts.
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_metric", "1");
        agent.init(RuntimeEnvironment.getApplication(), "5107", "12345678901234567890", true, Environment.FAT);

        // Called with the background event name and the page "home". The returned count is
        // compared with the metric's value tag below.
        long used = TrafficMonitorUtil.Companion.getPageBytesByTraffic("sdk_enter_background", "home");

        // Uploads arrive asynchronously, so the wait polls until one of them decodes to the
        // traffic metric.
        GatewayTestSupport.await(() -> metric() != null);
        UserMetric metric = metric();
        Map<String, String> tags = TypeConvertUtil.mapFieldEntryToMap(metric.tags);
        assertEquals("home", tags.get("pv"));
        assertEquals(String.valueOf(used), tags.get("value"));
    }

    /**
     * Scans the captured uploads in order, decodes each as a protobuf Package, and returns the
     * first metric named o_app_traffic_log, or null when none is there yet. An upload that fails
     * to decode is skipped, so the wait keeps polling instead of throwing.
     */
    private UserMetric metric() {
        for (byte[] upload : server.ubtUploads) {
            try {
                for (Package.SubPack part : Package.ADAPTER.decode(upload).part) {
                    for (UserMetric m : part.metric) {
                        if ("o_app_traffic_log".equals(m.metric_name)) return m;
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }
}
