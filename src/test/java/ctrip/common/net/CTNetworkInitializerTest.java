/*
 * Checks that initNetwork, run once the foundation context holder has an application, installs the
 * app's own nested SOTP test config into the CommConfig singleton.
 */
package ctrip.common.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.business.comm.CommConfig;
import ctrip.foundation.FoundationContextHolder;

/** The network set-up BaseLibInit runs installs the app's SOTP settings (its client id and server rules). */
@RunWith(RobolectricTestRunner.class)
public class CTNetworkInitializerTest {

    @Test
    public void initNetworkInstallsTheAppsSotpConfig() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        // Both holder slots are filled first, so the network set-up finds an application and
        // context as it would at app start.
        FoundationContextHolder.setContext(app);

        CTNetworkInitializer.initNetwork();

        // The expected value is the binary name of a class nested in CTNetworkInitializer, so the
        // check passes only for that exact type and not for any other config.
        assertEquals("ctrip.common.net.CTNetworkInitializer$IBUSOTPConfig",
                CommConfig.getInstance().getSotpTestConfig().getClass().getName());
    }
}
