/*
 * Checks the debug screen for opening a CRN page. A URL typed into its field and sent with the
 * open button must start the CRN container carrying that URL. A fresh instance of the screen must
 * then show the same URL again.
 */
package ctrip.android.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.utils.RNUtils;

@RunWith(RobolectricTestRunner.class)
public class DebugCRNActivityTest {

    @Test
    public void openStartsTheCrnContainerWithTheTypedUrlAndKeepsIt() {
        String url = "http://127.0.0.1:5389/index.android.bundle?CRNModuleName=RNTest2&CRNType=1";
        DebugCRNActivity activity = Robolectric.buildActivity(DebugCRNActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.crnUrl)).setText(url);
        activity.findViewById(R.id.open).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        // The URL is read back through RNUtils, so this passes only if the started intent carries
        // it in the form that helper parses.
        assertEquals(url, RNUtils.getCRNURLFromIntent(started).urlStr);

        // Built with no intent, so the prefilled text can only come from what the first instance
        // kept.
        DebugCRNActivity again = Robolectric.buildActivity(DebugCRNActivity.class).setup().get();
        assertEquals(url, ((EditText) again.findViewById(R.id.crnUrl)).getText().toString());
    }
}
