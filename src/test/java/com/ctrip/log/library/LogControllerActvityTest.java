/*
 * Checks LogControllerActvity against the shared LogController singleton. A tag typed into the tag
 * field and added with addtag becomes one more row in the content list and is enabled.
 * unchecked_all then disables every tag, including "network", which was added to the singleton
 * before the activity was built.
 */
package com.ctrip.log.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogControllerActvityTest {

    @Test
    public void addedTagIsListedCheckedAndUncheckAllTurnsEveryTagOff() {
        LogController.get().add("network", true);
        LogControllerActvity activity = Robolectric.buildActivity(LogControllerActvity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.content);
        // The row count is taken after setup, so the check stays relative to whatever tags the
        // singleton already held.
        int before = rows.getChildCount();

        ((EditText) activity.findViewById(R.id.tag)).setText("crn");
        activity.findViewById(R.id.addtag).performClick();
        assertEquals(before + 1, rows.getChildCount());
        assertTrue(LogController.get().isEnable("crn"));

        activity.findViewById(R.id.unchecked_all).performClick();
        assertFalse(LogController.get().isEnable("crn"));
        assertFalse(LogController.get().isEnable("network"));
    }
}
