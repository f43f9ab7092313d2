/*
 * Starts the app's libraries against a local gateway server, opens a CRN page, presses back, and
 * waits until a metric named "o_back_page_check" turns up in the UBT uploads that server captured.
 * setUp writes the server's address and port into storage, then initialises the libraries, then
 * waits for UBT to leave restrict mode. Only after that are pages driven. The metric helper
 * decodes the captured uploads again on every call, so the test polls it until the report arrives
 * and then checks its tags.
 */
package ctrip.business.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserMetric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.common.MainApplication;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/** The back-event monitor the app's start runs: a page left by the back key is reported when it finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CTBackEventMonitorTest {
    /**
     * The local gateway server is created fresh in each setUp and closed in tearDown, and its
     * ubtUploads list holds the raw upload bodies that metric() searches.
     */
    private GatewayStandInServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandInServer();
        // IP and port are stored before initCtripLibs so they are already in place when the
        // libraries start; the port is whichever one the server bound.
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Points the app's native library directory at the first entry of the JVM's library path;
        // with an empty path, split yields one empty string and the directory becomes the working
        // directory.
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        // UBT starts once the client id is back
        GatewayTestSupport.await(() -> !UBTMobileAgent.getInstance().isRestrictMode());
        // Set only after the wait, once the agent is out of restrict mode.
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_metric", "1");
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    @Test
    public void crnPageLeftByBackIsReportedWhenItFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivityV2.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        intent.putExtra("CRNCallbackKey", "back-key");
        CRNBaseActivityV2 page = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        // The back key alone must finish the page, so isFinishing is checked before waiting for
        // the page's report.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // Uploads arrive asynchronously, so this polls; the lambda's result is not kept, so the
        // metric is looked up once more below.
        GatewayTestSupport.await(() -> metric("o_back_page_check") != null);
        UserMetric metric = metric("o_back_page_check");
        assertNotNull(metric);
        Map<String, String> tags = TypeConvertUtil.mapFieldEntryToMap(metric.tags);
        assertEquals("finish", tags.get("from"));
        assertEquals("crn", tags.get("pageType"));
        assertEquals(CRNBaseActivityV2.class.getName(), tags.get("activity"));
    }

    private UserMetric metric(String name) {
        // Iterates a copy of the captured bodies so uploads added meanwhile do not disturb the
        // loop; the first matching metric in upload order wins, and null means none has arrived
        // yet.
        for (byte[] upload : new ArrayList<>(gateway.ubtUploads)) {
            try {
                // A body that fails to decode as a Package throws IOException and is skipped
                // rather than failing the poll.
                for (Package.SubPack part : Package.ADAPTER.decode(upload).part) {
                    for (UserMetric m : part.metric) {
                        if (name.equals(m.metric_name)) return m;
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }
}
