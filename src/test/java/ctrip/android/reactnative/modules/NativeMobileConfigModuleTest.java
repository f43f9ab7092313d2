/*
 * Checks the MobileConfig native module. A named config is seeded into the config manager before
 * the test and blanked afterwards, then read back through the module's callback form and its
 * synchronous form.
 */
package ctrip.android.reactnative.modules;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/** A page reads the app's mobile config through its MobileConfig module. */
@RunWith(RobolectricTestRunner.class)
public class NativeMobileConfigModuleTest {

    @Before
    public void setUp() {
        CRNTestApp.init();
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("CRNDemoConfig", "{\"enable\":true}");
    }

    @After
    public void tearDown() {
        // Setting the entry to an empty string keeps the seeded config from carrying into other
        // tests, because the manager is used through static calls.
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("CRNDemoConfig", "");
    }

    @Test
    public void pageGetsTheConfigAndEmptyForUnknownOnes() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The modules come from the first React package the provider returns, and registering them
        // on a bare context lets getNativeModule find MobileConfig without starting a host.
        context.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(context));
        NativeMobileConfigModule config = (NativeMobileConfigModule) context.getNativeModule("MobileConfig");
        Object[][] result = new Object[1][];
        // The callback's second argument holds the config text, hence index 1 in the check below.
        config.getMobileConfig("CRNDemoConfig", args -> result[0] = args);
        assertEquals("{\"enable\":true}", result[0][1]);
        // An unknown name yields an empty string rather than null.
        assertEquals("", config.getMobileConfigSync("NoSuchConfig"));
    }
}
