package com.ctrip.ubt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserTrace;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class UBTMobileAgentTest {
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
    public void traceIsUploadedToTheCollector() throws Exception {
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.pre_init(RuntimeEnvironment.getApplication());
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_trace", "1");
        agent.init(RuntimeEnvironment.getApplication(), "5107", "12345678901234567890", true, Environment.FAT);
        agent.trace("o_welfare_test", null, Collections.singletonMap("from", "test"));
        GatewayTestSupport.await(() -> find("o_welfare_test") != null);
        Package.SubPack part = find("o_welfare_test");
        assertNotNull(part);
        // A part can carry several traces, so the one with this code is picked by trace_code.
        // get() cannot fail here, because find already returned a part holding it.
        UserTrace trace = part.trace.stream().filter(t -> "o_welfare_test".equals(t.trace_code)).findFirst().get();
        // extra_data is a list of map field entries, converted back to a map to read "from".
        assertEquals("test", TypeConvertUtil.mapFieldEntryToMap(trace.extra_data).get("from"));
        assertEquals("5107", part.common.appid);
    }

    /** the uploaded part holding this trace (an earlier test's events may arrive first) */
    private Package.SubPack find(String traceCode) {
        // Each recorded upload body is decoded on its own. One that fails to decode is passed over
        // by the empty catch, and the search goes on to the next.
        for (byte[] upload : server.ubtUploads) {
            try {
                for (Package.SubPack part : Package.ADAPTER.decode(upload).part) {
                    for (UserTrace t : part.trace) {
                        if (traceCode.equals(t.trace_code)) return part;
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        // null means no upload holds the trace yet, which keeps the await polling.
        return null;
    }
}
