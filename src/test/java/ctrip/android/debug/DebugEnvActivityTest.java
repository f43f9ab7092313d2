/*
 * Checks the debug environment screen. Tapping FAT switches the network environment and marks that
 * button selected. Saving with an IP, port and sub-environment typed in writes them to
 * SystemParams storage, under the same keys the SOA tests use for the debug gateway, and then
 * finishes the screen.
 */
package ctrip.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;

@RunWith(RobolectricTestRunner.class)
public class DebugEnvActivityTest {

    @Test
    public void savedServerAndSubEnvPointTheAppAtThisMachine() {
        // Both context holders are pointed at the test application before the activity is built,
        // since the screen's environment and storage calls run during setup.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        DebugEnvActivity activity = Robolectric.buildActivity(DebugEnvActivity.class).setup().get();
        activity.findViewById(R.id.fat).performClick();
        assertEquals(Env.eNetworkEnvType.FAT, Env.getNetworkEnvType());
        assertTrue(activity.findViewById(R.id.fat).isSelected());

        ((EditText) activity.findViewById(R.id.serverIp)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.serverPort)).setText("18080");
        ((EditText) activity.findViewById(R.id.show_subenv_content)).setText("fat12");
        activity.findViewById(R.id.save).performClick();

        CTKVStorage storage = CTKVStorage.getInstance();
        assertEquals("127.0.0.1", storage.getString("SystemParams", "androidPhoneEnvIP", ""));
        // The typed port text is stored as an int, so 18080 is read back with getInt rather than
        // getString.
        assertEquals(18080, storage.getInt("SystemParams", "androidPhoneEnvPort", 0));
        assertEquals("fat12", storage.getString("SystemParams", "server_sub_env", ""));
        assertTrue(activity.isFinishing());
    }
}
