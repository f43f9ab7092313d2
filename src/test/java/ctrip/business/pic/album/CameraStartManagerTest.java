/*
 * Runs a full camera round trip without a real camera. CameraStartManager starts
 * CameraFilterActivity from a host, and the camera's album button opens PicSelectActivity. A
 * picked photo is fed straight into the album's callback, after which the camera starts
 * TakePhotoPreviewActivity, whose confirm answers the caller's CameraFilterCallback. Robolectric
 * only records started activities, so each is read from its starter's shadow and built by hand,
 * and the main looper is idled so posted work runs. The camera is destroyed before the preview is
 * built, so the answer has to reach the caller without it.
 */
package ctrip.business.pic.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.ctmediatools.R;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.ui.CameraFilterActivity;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.album.ui.TakePhotoPreviewActivity;
import ctrip.foundation.FoundationContextHolder;

/** Taking a photo with a preview step: the camera hands the photo to the preview, whose confirm answers the caller. */
@RunWith(RobolectricTestRunner.class)
public class CameraStartManagerTest {

    @Test
    public void photoConfirmedOnThePreviewReachesTheCaller() {
        // Camera permission and the foundation holder are set up front, before start is called.
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumFilterConfig config = new AlbumFilterConfig();
        config.setImageTakePreConfig(new ImageTakePreConfig());
        config.setImageSelectedConfigs(new AlbumConfig());
        final List<TakePhotoResultInfo> results = new ArrayList<>();
        // Results go into a list so the test can tell a single answer from several.
        CameraStartManager.start(host, config, new CameraFilterCallback() {
            @Override
            public void onResult(TakePhotoResultInfo info) {
                results.add(info);
            }
        });

        // The start is only recorded on the host's shadow; the camera is built from that exact
        // intent so its extras, including the intent id, carry over.
        Intent cameraIntent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CameraFilterActivity.class.getName(), cameraIntent.getComponent().getClassName());
        ActivityController<CameraFilterActivity> camera = Robolectric.buildActivity(CameraFilterActivity.class, cameraIntent).setup();
        // Lets layout and posted work finish so the views checked below have real heights.
        ShadowLooper.idleMainLooper();
        // Preview area, header and footer must each have a height; a view without one could not
        // receive the taps that follow.
        for (int id : new int[]{R.id.camera_preview_layout, R.id.camera_filter_header, R.id.camera_filter_footer}) {
            assertTrue(camera.get().findViewById(id).getHeight() > 0);
        }
        // A finger on the shutter reaches it (the photo itself needs a GL frame, which no camera draws here).
        View shutter = camera.get().findViewById(R.id.camera_filter_camera_icon);
        final List<View> clicked = new ArrayList<>();
        // Wraps the shutter's own listener so a click is counted and then passed on unchanged.
        View.OnClickListener shutterAction = Shadows.shadowOf(shutter).getOnClickListener();
        shutter.setOnClickListener(v -> {
            clicked.add(v);
            shutterAction.onClick(v);
        });
        // The tap goes through the window, so it counts only if the shutter is what sits under its
        // centre.
        tap(camera.get(), shutter);
        assertEquals(1, clicked.size());
        // The camera's album button: the album picks a photo and hands it back through its callback.
        tap(camera.get(), camera.get().findViewById(R.id.camera_select_pic_btn));
        // The album is started by the camera activity, not the host, and its intent carries the id
        // under which its callback is registered.
        Intent albumIntent = Shadows.shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(PicSelectActivity.class.getName(), albumIntent.getComponent().getClassName());
        // A single image with a fixed path is handed to the album's callback directly, as a
        // finished pick would deliver it.
        ImagePickerImageInfo picked = new ImagePickerImageInfo();
        picked.imagePath = "/sdcard/DCIM/picked.jpg";
        ArrayList<ImagePickerImageInfo> pickedList = new ArrayList<>();
        pickedList.add(picked);
        AlbumCore.getAlbumCallbackByIntentId(albumIntent.getStringExtra("intent_id_key")).imageSelected(pickedList);
        // Runs the work the pick posts, after which the camera has started the preview.
        ShadowLooper.idleMainLooper();

        Intent previewIntent = Shadows.shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(TakePhotoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        // The camera's back button finishes it while the preview is pending; the controller then
        // takes it through pause, stop and destroy.
        tap(camera.get(), camera.get().findViewById(R.id.camera_filter_back));
        assertTrue(camera.get().isFinishing());
        camera.pause().stop().destroy();
        // The preview is built from the intent the camera started, and its confirm button is
        // clicked directly rather than tapped.
        ActivityController<TakePhotoPreviewActivity> preview = Robolectric.buildActivity(TakePhotoPreviewActivity.class, previewIntent).setup();
        preview.get().findViewById(R.id.photo_preview_comfim_tv).performClick();
        preview.pause().stop().destroy();

        // Exactly one answer must arrive, carrying the path picked in the album rather than a
        // capture.
        assertEquals(1, results.size());
        assertNotNull(results.get(0));
        assertEquals("/sdcard/DCIM/picked.jpg", results.get(0).getCameraImagePath());
        // the closed preview frees the callback (and what it holds)
        assertNull(CameraStartManager.getCallbackByIntentId(cameraIntent.getStringExtra("intent_id_key")));
    }

    /** A finger on the middle of the view, through the window. */
    private static void tap(Activity activity, View view) {
        // A view without size cannot be hit, so this fails early instead of sending a touch that
        // lands on something else.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 200) sized 80 by 40 is touched at (140,
        // 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap; idling afterwards runs the work
        // the touch posts before returning.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
