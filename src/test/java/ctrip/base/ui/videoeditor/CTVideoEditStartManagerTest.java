/*
 * Starts recording and editing jobs from a host activity and follows the intent each one starts
 * into the activity it names, which Robolectric builds from that intent. Recording needs a camera
 * entry, mounted storage and the preview surface callbacks fired by hand before the shutter works.
 * The test then moves real time forward in small steps, running main-looper tasks, so the
 * recorder's timer advances. Editing writes a small file under the storage manager's path,
 * completes without trimming and waits for the copy to come back through the callback.
 */
package ctrip.base.ui.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.CTFileStorageManager;

/** Video jobs: recording opens the recorder with its config; editing hands back a copy of the untrimmed video. */
@RunWith(RobolectricTestRunner.class)
public class CTVideoEditStartManagerTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // Camera and microphone are granted so neither job stops to ask.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void recordHandsBackTheVideoOnceItIsLongEnough() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at index 0 gives the recorder a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoRecordConfig config = new VideoRecordConfig();
        config.setVideoTimeMaxLenth(30);
        config.setVideoTimeMinLenth(1);
        final List<VideoRecordOrEditInfo> results = new ArrayList<>();
        // The callback collects each result; the list stays empty until the recorder accepts a
        // stop.
        CTVideoEditStartManager.startVideoRecord(host, config, results::add);

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CTVideoRecordActivity.class.getName(), started.getComponent().getClassName());
        // The config travels as a serializable extra, and the maximum of 30 is checked on the copy
        // the intent carries.
        VideoRecordConfig passed = (VideoRecordConfig) started.getSerializableExtra(CTVideoEditStartManager.VIDEO_RECORD_CONFIG_KEY);
        assertEquals(30, passed.getVideoTimeMaxLenth());
        CTVideoRecordActivity recorder = Robolectric.buildActivity(CTVideoRecordActivity.class, started).setup().get();
        // the system makes the preview surface
        ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf((SurfaceView) recorder.findViewById(ctrip.android.ctmediatools.R.id.video_record_surfaceview)).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists, as the platform would do once the
        // view is shown.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        View shutter = recorder.findViewById(ctrip.android.ctmediatools.R.id.video_record_start_button);

        shutter.performClick();
        // 600 ms is below the 1,500 ms a stop needs.
        recordFor(600);
        // shorter than the least length (1 s, plus half a second): the tap keeps recording
        shutter.performClick();
        assertTrue(results.isEmpty());
        // 600 + 1,500 = 2,100 ms in total, past 1,500, so the next tap stops recording and hands
        // back the video.
        recordFor(1500);
        shutter.performClick();

        assertEquals(1, results.size());
        assertTrue(results.get(0).getVideoPath().endsWith(".mp4"));
        // Handing back the result also finishes the recorder.
        assertTrue(recorder.isFinishing());
    }

    /** the recorder's timer ticks on its own thread and counts on the main looper */
    private static void recordFor(long millis) throws InterruptedException {
        // Loops on the wall clock rather than a count, so the recorder's real-time measurement
        // covers the span asked for. Each pass sleeps 20 ms and runs queued main-looper work.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void completingAnUntrimmedEditHandsBackACopy() throws Exception {
        // nanoTime in the name gives each run its own file.
        File video = new File(CTFileStorageManager.getInstance().getPath(), "clip_" + System.nanoTime() + ".mp4");
        // mkdirs creates the storage directory if it is not there yet.
        video.getParentFile().mkdirs();
        byte[] bytes = "not really a movie, but bytes to copy".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        VideoEditConfig config = new VideoEditConfig();
        config.setVideoPath(video.getAbsolutePath());
        final List<VideoRecordOrEditInfo> results = new ArrayList<>();
        CTVideoEditStartManager.startVideoEdit(host, config, results::add);

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CTVideoEditorActivity.class.getName(), started.getComponent().getClassName());
        CTVideoEditorActivity editor = Robolectric.buildActivity(CTVideoEditorActivity.class, started).setup().get();
        // Completes with no trim range set, which the test expects to give a plain copy.
        editor.completeVideoAndCallBack();
        // The result arrives asynchronously, so this polls up to 100 times at 50 ms, about 5 s in
        // all.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, results.size());
        String copy = results.get(0).getVideoPath();
        // The copy has its own path but the same bytes as the source.
        assertNotEquals(video.getAbsolutePath(), copy);
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
    }
}
