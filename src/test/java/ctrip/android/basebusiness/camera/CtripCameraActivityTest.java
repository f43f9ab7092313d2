/*
 * Checks CtripCameraActivity's round trip through the camera. On start it launches an
 * image-capture activity for result, and the result it sets depends on what comes back. The photo
 * test reads the activity's photo file by reflection and writes bytes into it. It then feeds back
 * RESULT_OK and expects the file's absolute path under image-path. The cancel test expects
 * RESULT_CANCELED.
 */
package ctrip.android.basebusiness.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CtripCameraActivityTest {

    @Before
    public void setUp() {
        // FileProvider keeps the roots of the first app data folder it saw; each test has its own
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    @Test
    public void takenPhotoComesBackAsItsFilePath() throws Exception {
        Intent start = new Intent().putExtra("portrait_url", "https://img.example/idcard.png");
        CtripCameraActivity activity = Robolectric.buildActivity(CtripCameraActivity.class, start).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The capture intent is the first activity started for result, which receiveResult needs
        // in order to route the answer back.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        File photo = ReflectionHelpers.getField(activity, "photo");
        // Three bytes give the file content before the result arrives, as a camera would.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The data intent is null, so the expected image-path can only come from the photo file,
        // not from returned data.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(photo.getAbsolutePath(), shadow.getResultIntent().getStringExtra("image-path"));
    }

    @Test
    public void cancelledCameraGivesNoPhoto() {
        // Started without a portrait_url extra; the cancel path does not need one.
        CtripCameraActivity activity = Robolectric.buildActivity(CtripCameraActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // RESULT_CANCELED goes back to the same capture request, and the activity passes the
        // cancel on as its own result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
