/*
 * Tests modules that talk to the gateway server started by GatewayTestSupport, using the native
 * modules of a host from CRNTestApp.startHost(). Each test puts data on the server and drives a
 * module or agent. It then waits with GatewayTestSupport.await until the effect shows as a
 * callback, an upload the server recorded, or JS calls recorded on the context. UBT uploads are
 * kept by the server as raw bytes; they are decoded as protobuf packages and searched for the
 * wanted trace or metric.
 */
package ctrip.android.reactnative.modules;

import static org.junit.Assert.assertEquals;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.runtime.ReactHostDelegate;
import com.facebook.react.runtime.ReactHostImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/** Modules a page drives against the app's gateway: A/B results, UBT traces and event streams. */
@RunWith(RobolectricTestRunner.class)
public class CRNGatewayModulesTest {
    private GatewayStandInServer server;
    private ReactContext context;

    @Before
    public void setUp() throws Exception {
        CRNTestApp.init();
        server = GatewayTestSupport.start();
        // Modules are looked up on this host's current context, which must already exist when
        // startHost returns.
        context = CRNTestApp.startHost().getCurrentReactContext();
    }

    @After
    public void tearDown() {
        server.close();
        // the client id saved for the A/B test is kept in a static store; later tests start without one
        CTKVStorage.getInstance().remove("CtripConfiguration", "ClientID");
        ClientID.setClientIDStore(new ClientID.DefaultClientIDStore());
    }

    @Test
    public void abTestAnswersWithTheFetchedVersion() throws Exception {
        // A client id is saved before the fetch, so the request runs with one set.
        ClientID.saveClientID("17096547112172216154");
        server.putExperiment("221231_BBZ_crn", "C");
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // fetched stays null until the manager calls back, and await polls for that; the module is
        // queried only after the fetch has finished.
        CtripABTestingManager.getInstance().sendGetABTestModelsWithCallBack(fetched::set);
        GatewayTestSupport.await(() -> fetched.get() != null);
        Object[][] result = new Object[1][];
        ((NativeABTestModule) context.getNativeModule("ABTest")).getABTestingInfo("221231_BBZ_crn", null, args -> result[0] = args);
        assertEquals(0, ((ReadableMap) result[0][0]).getInt("status"));
        assertEquals("C", ((ReadableMap) result[0][1]).getString("ExpVersion"));
    }

    @Test
    public void logTraceReachesTheCollectorWithItsRefer() throws Exception {
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.pre_init(RuntimeEnvironment.getApplication());
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_trace", "1");
        agent.init(RuntimeEnvironment.getApplication(), "5107", "12345678901234567890", true, Environment.FAT);
        ((NativeLogModule) context.getNativeModule("Log")).logTrace("o_crn_trace", JavaOnlyMap.of("from", "crn"), "home");
        // an earlier test's traces may be uploaded first
        GatewayTestSupport.await(() -> uploadedTrace("o_crn_trace") != null);
        UserTrace trace = uploadedTrace("o_crn_trace");
        assertEquals("o_crn_trace", trace.trace_code);
        assertEquals("crn", TypeConvertUtil.mapFieldEntryToMap(trace.extra_data).get("from"));
        assertEquals("home", TypeConvertUtil.mapFieldEntryToMap(trace.extra_data).get("refer"));
    }

    private UserTrace uploadedTrace(String code) {
        // Iterates a copy, since the server may add uploads while await keeps polling.
        for (byte[] upload : new ArrayList<>(server.ubtUploads)) {
            try {
                // Each upload decodes to a package of sub-packs holding traces; the first trace
                // with the code wins, and bytes that fail to decode are skipped.
                for (Package.SubPack part : Package.ADAPTER.decode(upload).part) {
                    for (UserTrace trace : part.trace) {
                        if (code.equals(trace.trace_code)) return trace;
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }

    @Test
    public void nativeErrorOfAHostThatFailsToStartReachesTheCollector() throws Exception {
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.pre_init(RuntimeEnvironment.getApplication());
        DispatcherContext.getInstance().updateConfig("MESSAGE_PRIORITY_metric", "1");
        agent.init(RuntimeEnvironment.getApplication(), "5107", "12345678901234567890", true, Environment.FAT);
        // a delegate that cannot build its modules, so the host's start() fails
        ReactHostDelegate broken = (ReactHostDelegate) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ReactHostDelegate.class}, (proxy, method, args) -> {
            if ("getTurboModuleManagerDelegateBuilder".equals(method.getName())) throw new IllegalStateException("no modules");
            return null;
        });
        // The native exception handler passed here carries the start failure to UBT as a metric,
        // which the server then receives.
        new ReactHostImpl(RuntimeEnvironment.getApplication(), broken, new ComponentFactory(), false, false, CRNErrorHandler.getNativeExceptionHandler()).start();
        GatewayTestSupport.await(() -> uploadedNativeErrorMessage() != null);
        assertEquals("no modules", uploadedNativeErrorMessage());
    }

    private String uploadedNativeErrorMessage() {
        for (byte[] upload : new ArrayList<>(server.ubtUploads)) {
            try {
                for (Package.SubPack part : Package.ADAPTER.decode(upload).part) {
                    for (UserMetric metric : part.metric) {
                        Map<String, String> tags = TypeConvertUtil.mapFieldEntryToMap(metric.tags);
                        // Matches only fatal-error metrics whose errorType tag marks a native
                        // error, and gives back their errorMessage tag, here the exception text
                        // "no modules".
                        if (CRNLogUtil.kCRNLogFatalError.equals(metric.metric_name) && CRNLogUtil.kCRNLogTypeNativeError.equals(tags.get("errorType"))) return tags.get("errorMessage");
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }

    @Test
    public void openedEventStreamIsEmittedToThePage() throws Exception {
        // Two events: one named "message" with JSON data, and one with no name and plain text
        // data.
        server.putEventStream("33333/json/crnStream", Arrays.asList(
                new String[]{"message", "{\"text\":\"sun\"}"}, new String[]{null, "plain"}));
        NativeCRNSSEClientModule sse = (NativeCRNSSEClientModule) context.getNativeModule("CRNSSEClient");
        // Events for this stream are emitted under names built from the guid g1, such as
        // sse_g1_open.
        sse.createSSE("33333/json/crnStream", JavaOnlyMap.of("_guid", "g1", "body", JavaOnlyMap.of("q", "weather")));
        sse.callNativeSSE(JavaOnlyMap.of("_guid", "g1", "method", "open"));
        List<String> names = new ArrayList<>();
        // On each poll, rebuilds the name list from a copy of the context's JS calls and stops
        // once the close event is seen; the whole list is then compared.
        GatewayTestSupport.await(() -> {
            names.clear();
            for (Object[] call : new ArrayList<>(context.getJSCalls())) {
                names.add(String.valueOf(call[2]));
            }
            return names.contains("sse_g1_close");
        });
        // The unnamed event is still emitted as a message; open comes before both messages and
        // close after them.
        assertEquals(Arrays.asList("sse_g1_open", "sse_g1_message", "sse_g1_message", "sse_g1_close"), names);
        // Index 1 is the first message, whose JSON data is parsed into dataObj; the plain second
        // message keeps its text under "data".
        ReadableMap first = (ReadableMap) context.getJSCalls().get(1)[3];
        assertEquals("sun", first.getMap("dataObj").getString("text"));
        assertEquals("plain", ((ReadableMap) context.getJSCalls().get(2)[3]).getString("data"));
    }
}
