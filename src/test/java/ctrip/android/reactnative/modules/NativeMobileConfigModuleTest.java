package ctrip.android.reactnative.modules;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import standin.gateway.GatewayStandInServer;

/** A page reads the mobile config the app fetched from the gateway, through its MobileConfig module. */
@RunWith(RobolectricTestRunner.class)
public class NativeMobileConfigModuleTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        CRNTestApp.init();
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void pageGetsTheFetchedConfigAndEmptyForUnknownOnes() throws Exception {
        server.putConfig("5107", "CRNDemoConfig", "{\"enable\":true}");
        AtomicBoolean fetched = new AtomicBoolean();
        CtripMobileConfigManager.sendGetMobileConfigs(fetched::set);
        GatewayTestSupport.await(fetched::get);

        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(context));
        NativeMobileConfigModule config = (NativeMobileConfigModule) context.getNativeModule("MobileConfig");
        Object[][] result = new Object[1][];
        config.getMobileConfig("CRNDemoConfig", args -> result[0] = args);
        assertEquals("{\"enable\":true}", result[0][1]);
        assertEquals("", config.getMobileConfigSync("NoSuchConfig"));
    }
}
