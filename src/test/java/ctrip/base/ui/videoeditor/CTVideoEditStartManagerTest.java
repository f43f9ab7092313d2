package ctrip.base.ui.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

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
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void recordOpensRecorderWithConfigAndKeepsCallback() {
        VideoRecordConfig config = new VideoRecordConfig();
        config.setVideoTimeMaxLenth(30);
        CTVideoEditStartManager.startVideoRecord(host, config, info -> { });

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CTVideoRecordActivity.class.getName(), started.getComponent().getClassName());
        VideoRecordConfig passed = (VideoRecordConfig) started.getSerializableExtra(CTVideoEditStartManager.VIDEO_RECORD_CONFIG_KEY);
        assertEquals(30, passed.getVideoTimeMaxLenth());
        assertNotNull(CTVideoEditStartManager.getVideoRecordCallBackById(started.getStringExtra(CTVideoEditStartManager.REQUEST_ID_KEY)));
    }

    @Test
    public void completingAnUntrimmedEditHandsBackACopy() throws Exception {
        File video = new File(CTFileStorageManager.getInstance().getPath(), "clip_" + System.nanoTime() + ".mp4");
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
        editor.completeVideoAndCallBack();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, results.size());
        String copy = results.get(0).getVideoPath();
        assertNotEquals(video.getAbsolutePath(), copy);
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
    }
}
