/*
 * Checks the in-app keyboard attached to CtripKeyboardEditText. Showing it opens a dialog, and key
 * codes sent to the dialog's keyboard view edit the field. The done key closes the dialog and
 * reports finish before dismiss.
 */
package ctrip.android.basebusiness.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusinessui.R;

@RunWith(RobolectricTestRunner.class)
public class CtripKeyboardEditTextTest {

    @Test
    public void inAppKeyboardTypesIntoTheFieldAndDoneFinishesInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        CtripKeyboardEditText field = new CtripKeyboardEditText(activity);
        activity.setContentView(field);
        field.setCtripKeyboard(true, CtripKeyboardType.NUMBER_X, null);
        field.setOnInputFinishListener(() -> events.add("finish"));
        field.setCtripKeyboardStatusListener(new ICtripKeyboardStatusListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }
        });

        field.showCtripKeyboard();
        // The looper is drained so that any posted work to show the dialog has run before the
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The key listener is fetched by reflection from the keyboard view, so keys can be pressed
        // without touch events.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                dialog.findViewById(R.id.keyboard_view_v2), "getOnKeyboardActionListener");
        keys.onKey('4', null);
        keys.onKey('2', null);
        keys.onKey('x', null);
        // -5 is KEYCODE_DELETE from android.inputmethodservice.Keyboard. The field goes 4, then
        // 42, then the lowercase key adds one character that delete takes away, and X makes 42X.
        keys.onKey(-5, null);
        keys.onKey('X', null);
        assertEquals("42X", field.getText().toString());

        // -4 is KEYCODE_DONE; it fires the finish listener and then hides the dialog, giving the
        // recorded order.
        keys.onKey(-4, null);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("[show, finish, dismiss]", events.toString());
    }
}
