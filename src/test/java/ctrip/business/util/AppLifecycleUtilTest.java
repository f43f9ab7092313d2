/*
 * Checks that AppLifecycleUtil, once initialised, tells a listener when the app comes to the
 * foreground and when it goes to the background. The lifecycle-process provider is acquired first
 * so the process lifecycle owner exists before init, then one activity is started and stopped.
 */
package ctrip.business.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleUtilTest {

    @Test
    public void listenersHearTheAppComeAndGo() {
        // a device creates the manifest's providers at start (ProcessLifecycleOwner's among them);
        // Robolectric creates them on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.ctrip.b.welfare.lifecycle-process").close();
        List<String> events = new ArrayList<>();
        AppLifecycleUtil.init();
        AppLifecycleUtil.addListener(new AppLifecycleUtil.LifecycleListener() {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        // The process lifecycle owner sends its stop event after a delay, so the clock is advanced
        // one second before checking; without it only "foreground" would be recorded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[foreground, background]", events.toString());
    }
}
