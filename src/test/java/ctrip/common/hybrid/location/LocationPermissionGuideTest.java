/*
 * Shows the no-permission location guide dialog for an activity. Its title must come from the
 * no-permission string, and its close icon must report cancel to the listener.
 */
package ctrip.common.hybrid.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.common.R;

/** The location-permission guide a page's locate request shows, and its close button. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionGuideTest {
    @Test
    public void noPermissionShowsTheGuideAndClosingCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctrip.foundation.FoundationContextHolder.setContext(activity.getApplication()); // as the app's start does
        // the guide attaches to the activity in front (the app's lifecycle callbacks track it)
        ctrip.foundation.FoundationContextHolder.correctCurrentActivity(activity);
        // Records which listener method ran; only onCanceled is expected.
        final AtomicReference<String> outcome = new AtomicReference<>();
        LocationPermissionHandlerImpl.getInstance().showGuideDialog(activity, LocationPermissionHandlerImpl.AlertType.TYPE_NO_LOCATION_PERMISSION,
                new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
                    public void onHandled() { outcome.set("handled"); }
                    public void onCanceled() { outcome.set("canceled"); }
                }, "");
        // The main looper is idled so any posted show runs before the latest dialog is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_location_alert_title_no_permission),
                ((TextView) dialog.findViewById(R.id.alert_title_tv)).getText().toString());
        // The outcome is read right after the click, so clicking the close icon must call
        // onCanceled synchronously.
        dialog.findViewById(R.id.alert_cancel_iv).performClick();
        assertEquals("canceled", outcome.get());
    }
}
