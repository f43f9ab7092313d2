/*
 * Wraps an ExoPlayer SimpleExoPlayer for the video editor and relays its callbacks to a single
 * PlayerEventListener. The player is built in the constructor with decoder fallback, 10 ms buffer
 * durations, a bandwidth meter chosen by privacy mode and music audio attributes. It starts paused
 * and seeks to the nearest sync frame. Callers set a data source, call prepareAsync, then drive
 * playback with setPlayWhenReady and seekTo. Seeks asked for before the first frame is drawn are
 * held in mCacheSeekTime and run from onRenderedFirstFrame. The first load event after each
 * preparation is reported as onPrepared. reset and release both clear the prepared, first-frame
 * and pending-seek state; after release the player cannot be used again.
 */
package ctrip.base.ui.videoeditorv2.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.video.VideoListener;

import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider;
import ctrip.base.ui.videoplayer.player.core.exo.MyDefaultBandwidthMeter;

import java.util.Map;

/**
 * description :播放器包装对象，或者可以叫PlayerCore、itemPlayer
 */
public class EditorPlayerCore implements VideoListener, Player.EventListener, MediaSourceEventListener {

    /**
     * Used for all four buffer durations in getDefaultLoadControl, in milliseconds.
     */
    private static final int DEFAULT_MIN_BUFFER = 10;
    protected SimpleExoPlayer mInternalPlayer;
    protected Context mAppContext;
    protected MediaSource mMediaSource;
    private EditorPlayerHelper mMediaSourceHelper;

    private PlayerEventListener mPlayerEventListener;
    private boolean hasPrepare;
    /**
     * Cleared by prepareAsync, reset and release, and set by the first onLoadStarted after that,
     * so onPrepared is sent once per preparation.
     */
    private boolean mIsPrepared;
    /**
     * -1 means no pending seek; otherwise it is the latest position asked for while seeking could
     * not run.
     */
    private long mCacheSeekTime = -1;
    /**
     * Gates seekTo: until this is true, seeks are cached instead of sent to the player.
     */
    private boolean mHasRenderedFirstFrame;

    public interface PlayerEventListener {
        void onBufferReady();

        void onCompletion();

        void onError();

        void onPrepared();

        void onRenderedFirstFrame();

        void onStateBuffering();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees);
    }

    public EditorPlayerCore(Context context) {
        // Only the application context is kept, so neither the player nor the helper holds on to
        // an Activity.
        mAppContext = context.getApplicationContext();
        mMediaSourceHelper = new EditorPlayerHelper(mAppContext);
        initPlayer();
    }


    private void initPlayer() {
        mIsPrepared = false;
        // The false in setAudioAttributes tells ExoPlayer not to manage audio focus for this
        // player.
        mInternalPlayer = new SimpleExoPlayer.Builder(
                mAppContext,
                getRenderersFactory(),
                new DefaultTrackSelector(mAppContext),
                new DefaultMediaSourceFactory(mAppContext, new DefaultExtractorsFactory()),
                getDefaultLoadControl(),
                getMyBandwidthMeter(),
                new AnalyticsCollector(Clock.DEFAULT))
                .setAudioAttributes(getAudioAttributes(), false)
                .build();
        mInternalPlayer.addListener(this);
        mInternalPlayer.addVideoListener(this);
        // Playback stays paused after prepare until a caller calls setPlayWhenReady(true).
        mInternalPlayer.setPlayWhenReady(false);
        // CLOSEST_SYNC lets a seek land on the nearest sync frame rather than the exact time,
        // which trades accuracy for speed.
        mInternalPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
    }

    private BandwidthMeter getMyBandwidthMeter() {
        // In privacy-restricted mode a new MyDefaultBandwidthMeter is built; otherwise the shared
        // DefaultBandwidthMeter singleton is used.
        if (VideoPlayerExternalApiProvider.isPrivacyRestrictedMode()) {
            return new MyDefaultBandwidthMeter.Builder(mAppContext).build();
        }
        return DefaultBandwidthMeter.getSingletonInstance(mAppContext);
    }

    /**
     * 配置播放器的缓冲策略
     */
    private DefaultLoadControl getDefaultLoadControl() {
        DefaultLoadControl.Builder loadControl = new DefaultLoadControl.Builder();
        // 配置缓冲时长
        int min = DEFAULT_MIN_BUFFER;                     // 最小缓冲，低于该值会缓冲数据
        int max = DEFAULT_MIN_BUFFER;                     // 最大缓冲，达到这个值会停止缓冲
        int playBuffer = DEFAULT_MIN_BUFFER;              // 可播放的值
        int playBufferAfterRebuffer = DEFAULT_MIN_BUFFER; // 重新缓冲之后需要的最小缓冲时间
        // Argument order is min, max, buffer for playback, buffer after rebuffer; equal values
        // pass DefaultLoadControl's ordering checks between these durations.
        loadControl.setBufferDurationsMs(min, max, playBuffer, playBufferAfterRebuffer);
        return loadControl.build();
    }

    private AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MUSIC).build();
    }

    private DefaultRenderersFactory getRenderersFactory() {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mAppContext);
        // With fallback on, ExoPlayer tries a lower-priority decoder when the first one fails to
        // initialise.
        renderersFactory.setEnableDecoderFallback(true);
        return renderersFactory;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        // Only builds the source; nothing is loaded until prepareAsync.
        mMediaSource = mMediaSourceHelper.getMediaSource(path, headers);
    }

    public void prepareAsync() {
        // Without a data source this does nothing, and no onPrepared will follow.
        if (mInternalPlayer == null || mMediaSource == null) return;

        mIsPrepared = false;
        // Removing before adding keeps this object from being registered twice when prepareAsync
        // runs again on the same source; events arrive on the main thread.
        mMediaSource.removeEventListener(this);
        mMediaSource.addEventListener(new Handler(Looper.getMainLooper()), this);

        mInternalPlayer.setMediaSource(mMediaSource);
        mInternalPlayer.prepare();
        hasPrepare = true;
    }

    public void setPlayWhenReady(boolean isPlay) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setPlayWhenReady(isPlay);
        }
    }

    public boolean getPlayWhenReady() {
        boolean isPlay = false;
        if (mInternalPlayer != null) {
            isPlay = mInternalPlayer.getPlayWhenReady();
        }
        return isPlay;
    }

    public int getPlaybackState() {
        if (mInternalPlayer != null) {
            return mInternalPlayer.getPlaybackState();
        }
        return Player.STATE_IDLE;
    }

    public void seekTo(long time) {
        // 播放器不可用或首帧未渲染时先缓存seek位置
        if (mInternalPlayer == null || isErrorState() || !mHasRenderedFirstFrame) {
            this.mCacheSeekTime = time;
            return;
        }
        mInternalPlayer.seekTo(time);
    }

    public void reset() {
        if (mInternalPlayer != null) {
            // stop(true) also resets the player, and the flags below are cleared so the next
            // preparation reports onPrepared and waits for a first frame again.
            mInternalPlayer.stop(true);
        }
        hasPrepare = false;
        mIsPrepared = false;
        mHasRenderedFirstFrame = false;
        mCacheSeekTime = -1;
    }

    /**
     * 释放播放器引用
     */
    public void release() {
        if (mInternalPlayer != null) {
            // Listeners are removed first, so this object gets no callbacks from the player during
            // or after release.
            mInternalPlayer.removeListener(this);
            mInternalPlayer.removeVideoListener(this);
            try {
                mInternalPlayer.release(); // 此方法之后，player将无法复用
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        mCacheSeekTime = -1;
        mHasRenderedFirstFrame = false;
        // Dropping the source makes prepareAsync a no-op until setDataSource is called again.
        mMediaSource = null;
        hasPrepare = false;
        mIsPrepared = false;
    }

    public boolean isErrorState() {
        // The player counts as in error while ExoPlayer holds a playback error, which also makes
        // seekTo cache instead of seeking.
        return mInternalPlayer != null && mInternalPlayer.getPlaybackError() != null;
    }

    public long getCurrentPosition() {
        if (mInternalPlayer != null) {
            return mInternalPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (mInternalPlayer != null) {
            // ExoPlayer returns C.TIME_UNSET while the duration is unknown, so callers may get
            // that value instead of a length.
            return mInternalPlayer.getDuration();
        }
        return 0;
    }

    public void setSurface(Surface surface) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setVideoSurface(surface);
        }
    }

    public void setLooping(boolean isLooping) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setRepeatMode(isLooping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF); // 循环播放
        }
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mInternalPlayer == null) return;

        // The first media load after prepareAsync stands in for "prepared"; later loads only keep
        // the flag set.
        if (!mIsPrepared && mPlayerEventListener != null) {
            mPlayerEventListener.onPrepared();
        }
        mIsPrepared = true;
    }

    /**
     * 首帧渲染后执行缓存的seek
     */
    @Override
    public void onRenderedFirstFrame() {
        // Set before the cached seek so that seekTo sends it to the player instead of caching it
        // again.
        mHasRenderedFirstFrame = true;
        if (mCacheSeekTime >= 0) {
            seekTo(mCacheSeekTime);
            mCacheSeekTime = -1;
        }
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onVideoSizeChanged(width, height, unappliedRotationDegrees);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ExoPlayer calls this when either playWhenReady or the state changes, so onBufferReady
        // can repeat while the state stays READY; IDLE is not forwarded.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onStateBuffering();
                }
                break;
            case Player.STATE_READY:
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onBufferReady();
                }
                break;
            case Player.STATE_ENDED:
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onCompletion();
                }
                break;
            default:
                break;
        }
    }

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        // Holds one listener; a new call replaces the previous one, and null stops all forwarding.
        mPlayerEventListener = playerEventListener;
    }

}
