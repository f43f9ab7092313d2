/*
 * Shows PrivacyPolicyDialog on a bare activity and checks its content, that it cannot be
 * cancelled, its scroll shades and its button texts. It then clicks both buttons and checks that
 * each reaches the listener.
 */
package ctrip.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import ctrip.common.R;
import ctrip.common.view.dialog.PrivacyPolicyDialog;

/** The first-launch privacy dialog as SplashActivity shows it: agree and cancel reach its listener. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    @Test
    public void showsThePolicyAndHandsTheChoiceToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctrip.foundation.FoundationContextHolder.setContext(activity.getApplication()); // as the app's start does
        // Records each listener call in order, so the final check also proves which button called
        // which method.
        final List<String> choices = new ArrayList<>();
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
        dialog.setClicklistener(new PrivacyPolicyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                choices.add("confirm");
            }

            @Override
            public void doCancel() {
                choices.add("cancel");
            }
        });
        dialog.show();

        // The policy text view must hold some text once the dialog is shown.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().length() > 0);
        // Not cancelable, so the user has to pick one of the two buttons.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        // at the top of the text only the bottom shade shows
        assertEquals(View.GONE, dialog.findViewById(R.id.view_shade_top).getVisibility());
        // The bottom shade stays visible at the top of the text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_shade_bottom).getVisibility());

        // the text asks the user to tap 同意; the buttons say so
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        // The cancel button's label is checked as it stands.
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Both buttons are clicked on the same shown dialog, confirm first.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("[confirm, cancel]", choices.toString());
    }
}
