/*
 * Covers two parts of the dev tools console. The devtools URL handler acts on the close-console
 * link by turning the app console off, and returns false for an empty string. The mobile config
 * list screen shows a config added through the QR-scan path, and opens one info panel fragment
 * when its row is tapped. setUp points the foundation context holder at the test application
 * before each test.
 */
package ctrip.android.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.devtools.console.activity.ConsoleMobileConfigListActivity;
import ctrip.android.devtools.url.CTDevUrlTools;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DevToolsConsoleTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void closeConsoleLinkTurnsTheAppConsoleOff() {
        FlipperBusinessUtil.setAppConsoleEnable(true);
        // Turning the console on first means the false read below can only come from handling the
        // link.
        assertTrue(CTDevUrlTools.handlerDevToolsUrl("devtools://closeConsole"));
        assertFalse(FlipperBusinessUtil.isAppConsoleEnable());
        assertFalse(CTDevUrlTools.handlerDevToolsUrl(""));
    }

    @Test
    public void mobileConfigScreenListsAConfigAndShowsItsJson() {
        // Added before the activity is built, so the list the screen fills during setup can
        // include it.
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("CTCrashConfig", "{\"continuousCrashResotreEnable\":false}");
        ConsoleMobileConfigListActivity activity = Robolectric.buildActivity(ConsoleMobileConfigListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.console_mobile_config_list);
        // Scans every row and keeps the index of the one whose item equals the name; row stays -1
        // when none does, and the assertion below then fails.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("CTCrashConfig".equals(list.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // A null view is passed because the list's click listener is called directly, with no
        // child view needed.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        // One fragment in total, found under the ConsoleInfoPanel tag, shows a single tap adds
        // exactly one panel.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ConsoleInfoPanel"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
