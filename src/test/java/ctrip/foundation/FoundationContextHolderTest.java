/*
 * Checks that FoundationContextHolder follows activity lifecycles once it has an application. It
 * reports the current activity and foreground state, and on going to background it calls its
 * listeners and stamps a time. Also checks that FoundationLibConfig.init stores the base info
 * provider and the app identity read through AppInfoConfig, and that a user agent set on
 * AppInfoConfig is the one read back.
 */
package ctrip.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ctrip.foundation.config.AppInfoConfig;

@RunWith(RobolectricTestRunner.class)
public class FoundationContextHolderTest {

    @Test
    public void followsActivitiesAndTellsBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the holder registers its callbacks on the first application only; each test has its own
        Field holderApp = FoundationContextHolder.class.getDeclaredField("mainApplication");
        holderApp.setAccessible(true);
        // Clears the static field through reflection so the next setApplication call counts as the
        // first one for this test's application.
        holderApp.set(null, null);
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        // A one-slot array, so the lambda can increment a count it cannot reassign.
        final int[] backgrounds = {0};
        FoundationContextHolder.addOnAppEnterBackgroundListener(() -> backgrounds[0]++);

        // setup takes the activity through to resumed, which makes it the current activity.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), FoundationContextHolder.getCurrentActivity());
        assertTrue(FoundationContextHolder.isAppOnForeground());

        // Stopping the only activity sends the app to background, which calls the listener once
        // and records a time greater than zero.
        first.pause().stop();
        assertFalse(FoundationContextHolder.isAppOnForeground());
        assertEquals(1, backgrounds[0]);
        assertTrue(FoundationContextHolder.getAppOnBackgroundTime() > 0);
    }

    @Test
    public void libConfigSetsAppIdentity() {
        BaseInfoProvider provider = new TestBaseInfoProvider();
        // Arguments go in the order the three getters below read them back: app id first, inner
        // version code, source id near the end.
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5107", "com.ctrip.b.welfare", "4.0.5", "873.006",
                "32", "Ctrip", "8892", provider);
        assertSame(provider, FoundationLibConfig.getBaseInfoProvider());
        assertEquals("5107", AppInfoConfig.getAppId());
        assertEquals("873.006", AppInfoConfig.getAppInnerVersionCode());
        assertEquals("8892", AppInfoConfig.getSourceId());
    }

    @Test
    public void theAppUserAgentSetIsTheOneRead() {
        AppInfoConfig.setAppUserAgent("Mozilla/5.0 test_CtripWireless_4.0.5");
        try {
            assertEquals("Mozilla/5.0 test_CtripWireless_4.0.5", AppInfoConfig.getAppUserAgent());
        } finally {
            // Reset to null in finally, so a failed assertion does not leave the test value for
            // later tests.
            AppInfoConfig.setAppUserAgent(null);
        }
    }
}
