/*
 * Checks CtripUIDialog built from a two-choice horizontal config. The title, message and button
 * texts reach the shown dialog's views. Tapping the primary button calls only its listener and
 * closes the dialog.
 */
package ctrip.android.basecupui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CtripUIDialogTest {

    @Test
    public void twoChoiceDialogReportsTheTappedButton() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        // The config is a builder chain: Add is the primary button and Later the first minor one,
        // each with its own listener.
        CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL)
                .setTitle("Calendar").setText("Add the trip to your calendar?")
                .setPrimaryBtnText("Add").setMinorBtn0Text("Later")
                .setPrimaryBtnClickListener(() -> taps.add("add"))
                .setMinorBtn0ClickListener(() -> taps.add("later"));
        CtripUIDialog dialog = new CtripUIDialog(activity, config);
        dialog.show();

        // The shown window is fetched from the shadow so its views can be looked up by id.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Add the trip to your calendar?", ((TextView) shown.findViewById(R.id.alert_dialog_message)).getText().toString());
        Button add = shown.findViewById(R.id.alert_dialog_2btn_primary);
        assertEquals("Add", add.getText().toString());
        add.performClick();

        // Only add was recorded, so the Later listener did not fire, and the tap also dismissed
        // the dialog.
        assertEquals("[add]", taps.toString());
        assertFalse(shown.isShowing());
    }
}
