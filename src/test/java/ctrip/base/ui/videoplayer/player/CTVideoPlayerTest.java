/*
 * Drives the embedded CRN player view through the same view-manager commands a CRN page sends:
 * play, pause, seek and play again. The test finds the "CRNVideoPlayerView" manager among the view
 * managers of the first CRN package and creates a view whose initial props carry the video URL.
 * Each command goes through receiveCommand with a JSON string argument. The main looper is
 * advanced only where playback needs the shadow player's 10 ms preparation delay, or the looper
 * work a command posts, to run.
 */
package ctrip.base.ui.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.business.crnviews.videoplayer.CRNCTVideoPlayerView;

/** The player as a CRN page drives it: play, pause, seek (seconds) and resume through the view's commands. */
@RunWith(RobolectricTestRunner.class)
public class CTVideoPlayerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void crnCommandsPlayPauseSeekAndResume() {
        String url = "/data/local/tmp/embedded.mp4";
        // A duration of 10000 ms leaves room for the 2.5 s seek, and the 10 ms preparation delay
        // is why the looper is advanced after play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 10));
        CRNTestApp.init();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The view manager creates views in a ThemedReactContext, so one is built around the
        // application context.
        ThemedReactContext themed = new ThemedReactContext(context, RuntimeEnvironment.getApplication(), "Test", 1);
        ViewManager manager = null;
        // If several managers carry the name, the last one wins. If none does, manager stays null
        // and createView throws a NullPointerException.
        for (ViewManager each : CRNProvider.provideReactPackages().get(0).createViewManagers(context)) {
            if ("CRNVideoPlayerView".equals(each.getName())) {
                manager = each;
            }
        }
        // The props hold crnParamData as a JSON string built by concatenation, so the URL must
        // contain no quote or backslash.
        CRNCTVideoPlayerView view = (CRNCTVideoPlayerView) manager.createView(3, themed,
                JavaOnlyMap.of("crnParamData", "{\"videoUrl\":\"" + url + "\"}"));

        // The play argument is passed exactly as the command expects it. Advancing 100 ms lets the
        // player prepare and start.
        manager.receiveCommand(view, "play", JavaOnlyArray.of("{\"ignoreTips\":true}"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(view.isPlaying());

        // The pause state is checked without running the looper, so this test expects pause to
        // take effect inside receiveCommand.
        manager.receiveCommand(view, "pause", JavaOnlyArray.of(""));
        assertTrue(view.isPaused());
        // The seek time is in seconds: 2.5 s becomes the 2500 ms position checked after the looper
        // has run.
        manager.receiveCommand(view, "seekto", JavaOnlyArray.of("{\"time\":2.5}"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2500, view.getCurrentPosition());

        // A play with an empty argument resumes the paused player at the position it was sought
        // to.
        manager.receiveCommand(view, "play", JavaOnlyArray.of(""));
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPlaying());
    }
}
