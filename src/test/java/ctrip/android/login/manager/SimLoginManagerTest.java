/*
 * Checks SIM one-click login under Robolectric, where no carrier answers. Both the phone-info
 * request and the login-auth request must report the refusal through their callbacks and store
 * nothing. Each callback's ret, securityPhone and token are captured as an array: both come back
 * as "-2" with empty strings. Afterwards the manager reports a null phone, a null token and an
 * empty carrier name.
 */
package ctrip.android.login.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.common.hybrid.pluginv2.H5UserPlugin;
import ctrip.foundation.FoundationContextHolder;

/** SIM one-click login as the H5 user plugin asks for it, with no carrier to answer. */
@RunWith(RobolectricTestRunner.class)
public class SimLoginManagerTest {

    @Test
    public void aRefusedOneClickLoginIsPassedOnAndKeepsNoPhoneOrToken() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        new H5UserPlugin(); // hands in the SDK keys
        final AtomicReference<String[]> phone = new AtomicReference<>();
        SimLoginManager.instance().sendGetPhoneInfo("test",
                (ret, msg, securityPhone, token, operator, authType, desc) -> phone.set(new String[]{ret, securityPhone, token}));
        assertArrayEquals(new String[]{"-2", "", ""}, phone.get());

        final AtomicReference<String[]> auth = new AtomicReference<>();
        SimLoginManager.instance().sendSimLoginAuth("test",
                (ret, msg, securityPhone, token, operator, authType, desc) -> auth.set(new String[]{ret, securityPhone, token}));
        assertArrayEquals(new String[]{"-2", "", ""}, auth.get());

        // A refused attempt must leave no phone or token on the singleton.
        assertNull(SimLoginManager.instance().getSimPhone());
        assertNull(SimLoginManager.instance().getSimToken());
        assertEquals("", SimLoginManager.instance().getCarrierName());
    }
}
