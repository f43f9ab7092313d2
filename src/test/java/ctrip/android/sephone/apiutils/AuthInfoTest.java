/*
 * Checks the permission summary AuthInfoUtils writes into an AuthModel. With only the camera and
 * read-contacts permissions granted, the camera reads InUse, audio reads Denied and address reads
 * r-.
 */
package ctrip.android.sephone.apiutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import ctrip.android.sephone.apiutils.auth.AuthModel;
import ctrip.android.sephone.apiutils.jazz.AuthInfoUtils;

@RunWith(RobolectricTestRunner.class)
public class AuthInfoTest {
    @Test
    public void authInfoReportsGrantedAndDeniedPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Only these two are granted in the shadow app, and every other permission stays denied,
        // which the audio value relies on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        AuthModel model = new AuthModel();
        AuthInfoUtils.INSTANCE.getAuthInfo(app, model);

        assertEquals("InUse", model.getCamera());
        assertEquals("Denied", model.getAudio());
        assertEquals("r-", model.getAddress());
    }
}
