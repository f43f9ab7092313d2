/*
 * Checks that registering the business modules before a host starts makes that host's context
 * resolve shared module names to the business classes. setUp prepares the test app. The test then
 * registers the modules, starts a host and looks each module up by name.
 */
package ctrip.common.crn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.reactnative.CRNTestApp;
import ctrip.common.crn.model.NativeLocateModule;
import ctrip.common.crn.model.NativePermissionModule;
import ctrip.common.crn.model.NativeUserModule;

/** The business modules the app registers at start join every new host, over the core ones of the same name. */
@RunWith(RobolectricTestRunner.class)
public class CRNTurboModuleInitTest {

    @Before
    public void setUp() {
        CRNTestApp.init();
    }

    @Test
    public void businessModulesJoinEveryHostAndWinOverCoreOnes() {
        // Registration comes before startHost, so the host started on the next line is the one
        // expected to carry these modules.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        assertTrue(context.getNativeModule("User") instanceof NativeUserModule);
        assertTrue(context.getNativeModule("Location") instanceof NativeLocateModule);
        assertTrue(context.getNativeModule("Permission") instanceof NativePermissionModule);
        // For these two names only presence is checked, not which class answers them.
        assertNotNull(context.getNativeModule("CitySelector"));
        assertNotNull(context.getNativeModule("URL"));
    }
}
