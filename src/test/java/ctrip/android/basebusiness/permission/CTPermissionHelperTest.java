/*
 * Checks CTPermissionHelper and PermissionsDispatcher under Robolectric. An already-granted
 * permission is answered synchronously, while a missing one goes to the system request and is
 * recorded. A denial arrives through the helper's request fragment. The dispatcher sorts a raw
 * grant array into granted, denied or error callbacks.
 */
package ctrip.android.basebusiness.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CTPermissionHelperTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh, started FragmentActivity, since the helper adds its request
        // fragment to this activity's fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionReachesTheCallerAtOnce() {
        // Granting through the application shadow makes the permission check pass before any
        // request is made.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<CTPermissionHelper.PermissionResult[]> results = new ArrayList<>();
        CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
            }

            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                results.add(permissionResults);
            }
        });
        // No looper is idled, so the callback must have run inside requestPermissions.
        assertEquals(1, results.size());
        assertEquals(PackageManager.PERMISSION_GRANTED, results.get(0)[0].grantResult);
    }

    @Test
    public void missingPermissionIsAskedForAndRecorded() {
        // The request goes out with no callback; the shadow keeps the permissions the activity
        // last asked the system for.
        CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, true, null);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The helper remembers that this permission was asked for at least once.
        assertTrue(CTPermissionHelper.permissionHasBeenRequested(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void deniedAnswerReachesTheCaller() {
        final List<CTPermissionHelper.PermissionResult[]> results = new ArrayList<>();
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        CTPermissionHelper.requestPermissions(activity, asked, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
            }

            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                results.add(permissionResults);
            }
        });
        // The helper asks through a fragment with this tag. The test hands the system's answer
        // straight to that fragment, with the request code used here, instead of waiting for a
        // real dialog.
        androidx.fragment.app.Fragment inner = activity.getSupportFragmentManager().findFragmentByTag("CTPermissionHelper_RequestPermission");
        inner.onRequestPermissionsResult(1992, asked, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(PackageManager.PERMISSION_DENIED, results.get(0)[0].grantResult);
        // A denial here is reported with foreverDenied set as well as PERMISSION_DENIED.
        assertTrue(results.get(0)[0].foreverDenied);
    }

    @Test
    public void dispatcherSortsTheSystemAnswer() {
        final List<String> seen = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                seen.add("granted " + permissions.length);
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                seen.add("denied " + permissions[0]);
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean forever, String... permissions) {
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
                seen.add("error");
            }
        };
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // A mixed answer is reported only through onPermissionsDenied, and with the denied
        // permission first: RECORD_AUDIO, not the CAMERA that leads the request. No granted call
        // follows it, since the next entry comes from the second call.
        PermissionsDispatcher.onRequestPermissionsResult(7, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, listener);
        // When every entry is granted, onPermissionsGranted receives both permissions, hence
        // granted 2.
        PermissionsDispatcher.onRequestPermissionsResult(7, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, listener);
        // An empty result array, with nothing to match against the two permissions, ends in
        // onPermissionsError.
        PermissionsDispatcher.onRequestPermissionsResult(7, asked, new int[0], listener);
        assertEquals("denied " + Manifest.permission.RECORD_AUDIO, seen.get(0));
        assertEquals("granted 2", seen.get(1));
        assertEquals("error", seen.get(2));
    }
}
