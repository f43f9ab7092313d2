/*
 * Checks that the CRN "VideoPlayer" module opens the full-screen player page and that the page
 * plays the requested file under Robolectric. The test registers media info with the shadow
 * MediaPlayer for a local path, starts the CRN test host and makes a plain activity the host's
 * current activity. It then calls the module and builds the player activity from the intent the
 * host recorded. Finally it reads the player view on that page to confirm the URL, the playing
 * state and the duration.
 */
package ctrip.base.ui.videoplayer.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import ctrip.android.ctvideoplayer.R;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.business.plugin.crn.module.NativeVideoPlayerModule;
import ctrip.common.crn.CRNTurboModuleInit;

/** The CRN "VideoPlayer" module opens the full-screen player page, which plays the asked video. */
@RunWith(RobolectricTestRunner.class)
public class CTVideoPlayerActivityTest {

    @Test
    public void showVideoPlayerOpensThePageThatPlaysTheVideo() {
        String url = "/data/local/tmp/clip.mp4";
        // The shadow MediaPlayer needs media info registered for the data source. MediaInfo(8000,
        // 10) gives a duration of 8000 ms, which is the duration asserted at the end, and a
        // preparation delay of 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 10));
        // The test app and the business turbo modules are set up before the host starts, so
        // getNativeModule can find "VideoPlayer" in the context it returns.
        CRNTestApp.init();
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Resuming the host with this activity makes it the context's current activity, so the
        // module starts the player page from it and the page's shadow records the intent.
        context.onHostResume(page);

        ((NativeVideoPlayerModule) context.getNativeModule("VideoPlayer")).showVideoPlayer(JavaOnlyMap.of("videoUrl", url), args -> { });
        // Runs the work the module posted to the main looper, so the start of the player page is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CTVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the player page is built and set up from
        // the captured intent by hand.
        CTVideoPlayerActivity playerPage = Robolectric.buildActivity(CTVideoPlayerActivity.class, started).setup().get();
        // Advancing the clock 100 ms covers the 10 ms preparation delay, so the shadow player has
        // prepared and started before the checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The view id is spelled as the layout defines it.
        CTVideoPlayer player = playerPage.findViewById(R.id.commmo_video_player);
        assertEquals(url, player.getPlayerModel().getVideoUrl());
        assertTrue(player.isPlaying());
        assertEquals(8000, player.getDuration());
    }
}
