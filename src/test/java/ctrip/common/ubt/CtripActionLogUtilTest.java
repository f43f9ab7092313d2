package ctrip.common.ubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** The app's trace helper hands traces to the UBT agent, which uploads them to the collector. */
@RunWith(RobolectricTestRunner.class)
public class CtripActionLogUtilTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
        // as the app start does
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private UserTrace uploadedTrace(String code) throws Exception {
        for (byte[] upload : server.ubtUploads) {
            Package pkg = Package.ADAPTER.decode(upload);
            for (int i = 0; i < pkg.part.size(); i++) {
                for (UserTrace t : pkg.part.get(i).trace) {
                    if (code.equals(t.trace_code)) return t;
                }
            }
        }
        return null;
    }

    @Test
    public void traceWithTagsReachesTheCollector() throws Exception {
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_trace", "1");
        // The agent is started as the main process first: initAppEnvironment asks the privacy
        // hook for the process list, which earlier tests of the same run may have closed, and a
        // side process does not upload.
        UBTMobileAgent.getInstance().pre_init(RuntimeEnvironment.getApplication());
        UBTMobileAgent.getInstance().init(RuntimeEnvironment.getApplication(), "5107", "17096547112172216154", true, Environment.FAT);
        CtripActionLogUtil.initAppEnvironment(RuntimeEnvironment.getApplication());
        assertTrue(CtripActionLogUtil.hasUBTInit);
        CtripActionLogUtil.logTrace("o_common_ubt_test", "", Collections.singletonMap("from", "helper"));
        final UserTrace[] found = new UserTrace[1];
        GatewayTestSupport.await(() -> {
            try {
                found[0] = uploadedTrace("o_common_ubt_test");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return found[0] != null;
        });
        assertEquals("o_common_ubt_test", found[0].trace_code);
        assertEquals("helper", TypeConvertUtil.mapFieldEntryToMap(found[0].extra_data).get("from"));
    }
}
