/*
 * Drives the network debug screen end to end. It is opened with a header preset and a header-name
 * alias in its extras, and the first preset row is chosen and confirmed. The test then checks that
 * the chosen headers land in CustomerHeaderManager and in the HTTP stack's custom header map.
 */
package ctrip.android.basebusiness.debug;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ctrip.android.basebusiness.R;
import ctrip.android.http.HttpConfig;
import ctrip.common.net.CTNetworkInitializer;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CtripNetworkDebugActivityTest {

    @Test
    public void chosenHeaderPresetBecomesTheCustomHeaders() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        CTNetworkInitializer.initNetwork(); // the app's start hands the manager's header map to the HTTP stack
        // As the assertions show, the config extra describes a preset named gray with an HTTP
        // header env=gray1 and a SOTP header zone=z2. The alias extra renames env to X-Env for the
        // HTTP map only, so the SOTP map keeps zone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtripNetworkDebugActivity.class)
                .putExtra("config", "gray^http^env^gray1^sotp^zone^z2|")
                .putExtra("alias", "env^X-Env|");
        CtripNetworkDebugActivity activity = Robolectric.buildActivity(CtripNetworkDebugActivity.class, intent).setup().get();

        ListView solutions = activity.findViewById(R.id.solution_info_list);
        // Each row keeps its radio button in its tag, so the first preset is picked by clicking
        // that button and then confirmed with the OK button.
        View row = solutions.getAdapter().getView(0, null, solutions);
        ((RadioButton) row.getTag()).callOnClick();
        activity.findViewById(R.id.ok_bt).performClick();

        // Confirming a preset also flips the header switch label to the text asserted here.
        assertEquals("开启", ((TextView) activity.findViewById(R.id.header_switch_status)).getText().toString());
        assertEquals(Collections.singletonMap("X-Env", "gray1"), CustomerHeaderManager.getInstance().getTargetHttpHeaderMap());
        assertEquals(Collections.singletonMap("zone", "z2"), CustomerHeaderManager.getInstance().getTargetSotpHeaderMap());
        // requests carry the chosen header at once, without a restart
        assertEquals(Collections.singletonMap("X-Env", "gray1"), HttpConfig.getCustomerHttpHeader());
    }
}
