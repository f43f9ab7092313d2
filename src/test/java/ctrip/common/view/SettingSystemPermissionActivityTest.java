/*
 * Opens SettingSystemPermissionActivity with only the camera permission granted and reads the
 * status label in each permission row. A granted row shows "已开启" and a row without permission
 * shows "去设置". Clicking a row opens the system's details page for this app.
 */
package ctrip.common.view;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ctrip.common.R;
import ctrip.foundation.FoundationContextHolder;

/** The permission status page as the H5 util plugin opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemPermissionActivityTest {

    /**
     * Every row holds a status TextView with the same id, so the lookup is scoped to the given row
     * first.
     */
    private static String status(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.setting_permission_status_tv)).getText().toString();
    }

    @Test
    public void rowsShowWhichPermissionsAreGrantedAndOpenTheAppSettings() {
        // as the app's start does
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Only CAMERA is granted, so the location row stays ungranted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(SettingSystemPermissionActivity.class).setup().get();

        assertEquals("已开启", status(activity, R.id.setting_permission_camera));
        assertEquals("去设置", status(activity, R.id.setting_permission_location));

        // Clicking the ungranted location row must start the app details settings screen.
        activity.findViewById(R.id.setting_permission_location).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        // The data URI names this app's own package.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
