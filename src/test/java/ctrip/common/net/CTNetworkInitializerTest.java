package ctrip.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.FoundationContextHolder;

/** The network set-up BaseLibInit runs: the app's SOTP settings and its HTTP options. */
@RunWith(RobolectricTestRunner.class)
public class CTNetworkInitializerTest {

    @Test
    public void initNetworkInstallsTheAppsSotpConfigAndHttpOptions() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        CtripHTTPClientV2.setAutoSetCookie(false);

        CTNetworkInitializer.initNetwork();

        assertTrue(CtripHTTPClientV2.isAutoSetCookie());
        assertEquals("ctrip.common.net.CTNetworkInitializer$IBUSOTPConfig",
                CommConfig.getInstance().getSotpTestConfig().getClass().getName());
    }
}
