/*
 * Exercises the SOA client as MainApplication.initCtripLibs sets it up, against a local
 * GatewayStandInServer whose address is stored before the libraries start. One test sends a GET
 * fetch through the CRNHTTPClient native module of a started CRN host. It cancels the fetch while
 * the server's handler is held on a latch, and checks the promise never resolves with a response
 * map. The other test sets the PRD environment and a server-IP data provider that returns null,
 * then checks that two fetches in a row each reach request building and throw. Its finally block
 * restores the provider and the FAT environment for later tests.
 */
package ctrip.android.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.modules.NativeCRNHTTPClientModule;
import ctrip.common.MainApplication;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/** The SOA client's HTTP sender (OkHttpSender) as the app's start sets it up, driven by a CRN page's fetch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class NetworkConfigManagerTest {
    private GatewayStandInServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandInServer();
        // The address and port are written before initCtripLibs, so the network setup it runs
        // picks up the local server.
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Native libraries are looked up in the first java.library.path entry, which initCtripLibs
        // needs in order to start.
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    @Test
    public void cancelledGetFetchGetsNoAnswer() throws Exception {
        // Holds back the handler's answer until the fetch has been cancelled, for up to 10
        // seconds.
        CountDownLatch release = new CountDownLatch(1);
        gateway.route("slowGet", body -> {
            release.await(10, TimeUnit.SECONDS);
            return "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"value\":1}";
        });
        NativeCRNHTTPClientModule http = (NativeCRNHTTPClientModule) CRNTestApp.startHost().getCurrentReactContext().getNativeModule("CRNHTTPClient");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The same params map, with the same sequenceId, goes to both fetch and cancelFetch, so
        // the cancel names the request that was sent.
        ReadableMap params = JavaOnlyMap.of("method", "GET", "sequenceId", "seq-get");
        // Both resolve and reject store their first argument, so answer ends up holding either the
        // response map or the rejection value.
        http.fetch("12345/slowGet.json", params, new PromiseImpl(args -> answer.set(args[0]), args -> answer.set(args[0])));
        // Waits until the server has logged the request, so the cancel happens while the request
        // is in flight.
        GatewayTestSupport.await(() -> String.valueOf(gateway.received).contains("slowGet"));
        http.cancelFetch("12345/slowGet.json", params);
        release.countDown();
        GatewayTestSupport.await(() -> answer.get() != null);
        // A rejection value passes; only a ReadableMap would mean the cancelled fetch still
        // delivered the server's answer.
        assertFalse(String.valueOf(answer.get()), answer.get() instanceof ReadableMap);
    }

    @Test
    public void aServerIpFetchWhoseRequestCannotBeBuiltDoesNotBlockTheNextOne() {
        Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
        // A provider that returns null leaves no location data, so building the request throws.
        ServerIPConfigManager.setServerIpDataProvider(() -> null);
        try {
            // Two rounds: the second one shows that a failed first attempt leaves no state that
            // makes the next fetch return early.
            for (int i = 0; i < 2; i++) {
                try {
                    ServerIPConfigManager.getInstance().fetchSeverIPConfigFromServer();
                    // Reaching this line means fetchSeverIPConfigFromServer returned without
                    // trying to build the request.
                    fail("fetch " + i + " was skipped");
                } catch (RuntimeException noLocationData) {
                    // the request is not built without location data
                }
            }
        } finally {
            ServerIPConfigManager.setServerIpDataProvider(ServerIPConfigManager.ServerIpLocationDataModel::new);
            Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
        }
    }
}
