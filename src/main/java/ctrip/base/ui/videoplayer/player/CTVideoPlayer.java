/*
 * Drives one platform MediaPlayer rendered into a full-size TextureView, with a skin view chosen
 * per model layered above it. setPlayerParams installs the model and skin and resets to idle. play
 * builds the MediaPlayer, routes online-cache http urls through the cache server, and prepares
 * asynchronously. The prepared callback starts playback unless mIsForcePause or mBackgroundPaused
 * is set. Every state change goes through changeState to the skin, or to the host event when no
 * skin exists. The TextureView callbacks attach and detach the surface on whichever MediaPlayer
 * exists.
 */
package ctrip.base.ui.videoplayer.player;

import ctrip.foundation.util.LogUtil;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerMuteClickEvent;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerProgressChangedListener;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;

/**
 * The video player view: a texture the video renders into, under a controller skin (simple, or
 * bare for {@link CTVideoPlayerModel.PlayerControlStyleEnum#CONTROL_STYLE_BARE}). Plays the
 * model's url with the platform media player.
 * States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering, 7 completed, -1 error.
 */
public class CTVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_COMPLETED = 7;

    /** Told when the loading view shows or hides. */
    public interface OnVideoPlayerLoadingShowListener {
        void onShow();

        void onHide();
    }

    /** Set once the first frame has been drawn. */
    public boolean hasRenderedFirstFrame;

    private CTVideoPlayerModel mPlayerModel;
    private CTVideoPlayerViewController mController;
    private TextureView mTextureView;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    /**
     * Written through changeState, except the "fromretry" error path, which sets idle without
     * telling the skin or host.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * While set, the prepared callback does not start playback and switchToForeground does not
     * resume; play, restart, replay and ignoreTipsPlay clear it.
     */
    private boolean mIsForcePause;
    private boolean mIsMute;
    /**
     * Set only when switchToBackgroundPause acted; cleared by switchToForeground.
     */
    private boolean mBackgroundPaused;
    private boolean mIsFullScreen;
    /**
     * Last percent reported by the MediaPlayer (0 to 100), used by getBufferedPosition.
     */
    private int mBufferPercent;
    /**
     * Stays 0 until setSpeed is called, and applySpeed ignores values of 0 or less, so the player
     * keeps its own rate.
     */
    private float mSpeed;
    private long mDuration;
    private OnVideoPlayerProgressChangedListener mProgressChangedListener;
    private CTVideoPlayerMuteClickEvent mMuteClickEvent;
    private OnVideoPlayerLoadingShowListener mLoadingShowListener;

    public CTVideoPlayer(Context context) {
        this(context, null);
    }

    public CTVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // Added first, so the skin added later draws above the video.
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Takes the video and settings; the skin is chosen by the model's control style. Nothing
     * plays until {@link #play()}.
     */
    public void setPlayerParams(CTVideoPlayerModel playerModel) {
        if (playerModel == null) {
            return;
        }
        // The old media is released before the new model is taken, so a new model never plays with
        // the previous video.
        releaseMediaPlayer();
        mPlayerModel = playerModel;
        // A model that opts out of unified mute decides with its own flag; otherwise it is muted
        // if its flag or the global mute is on. Model false with global true gives muted; with
        // getIsCustomMute also true it gives sound.
        mIsMute = playerModel.getIsCustomMute() || playerModel.getNoUnifiedMute()
                ? playerModel.getIsMute() : playerModel.getIsMute() || CTVideoPlayerAudioManager.isGlobalMute();
        mIsFullScreen = playerModel.getIsFullScreenEmbed();
        if (mController != null) {
            // Removes the old skin, so only one skin sits over the texture.
            removeView(mController);
        }
        mController = playerModel.getPlayerControlStyle() == CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_BARE
                ? new CTVideoPlayerBareView(getContext()) : new CTVideoPlayerSimpleView(getContext());
        mController.setVideoPlayer(this);
        addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mController.setViewData(playerModel);
        setKeepScreenOn(playerModel.getKeepScreenOnType() == CTVideoPlayerModel.KeepScreenOnType.KEEP_SCREEN_ON_ALWAYS);
        mController.reset(false, false);
        // The skin is reset before the idle state reaches it, so it shows its initial look.
        changeState(STATE_IDLE);
    }

    /**
     * As {@link #setPlayerParams(CTVideoPlayerModel)} when asked to reset or the video changes;
     * otherwise only the settings and events are taken and playback goes on.
     */
    public void setPlayerParams(boolean resetPlayer, CTVideoPlayerModel playerModel) {
        // Any of these runs the full setup; a null model then returns at once, leaving the player
        // as it was.
        if (resetPlayer || mPlayerModel == null || playerModel == null
                || !TextUtils.equals(mPlayerModel.getVideoUrl(), playerModel.getVideoUrl())) {
            setPlayerParams(playerModel);
            return;
        }
        // Same url: media, state, mute and full-screen flags stay; only the model and skin data
        // change.
        mPlayerModel = playerModel;
        if (mController != null) {
            mController.setViewData(playerModel);
        }
    }

    public CTVideoPlayerModel getPlayerModel() {
        return mPlayerModel;
    }

    /**
     * Starts loading and playing the model's video; resumes a paused one.
     */
    public void play() {
        if (mPlayerModel == null || TextUtils.isEmpty(mPlayerModel.getVideoUrl())) {
            return;
        }
        mIsForcePause = false;
        // A loaded player resumes instead of reloading.
        if (mMediaPlayer != null && (isPaused() || isCompleted() || isPrepared())) {
            restart();
            return;
        }
        // Preparing, playing or buffering: already under way.
        if (mMediaPlayer != null && !isIdle() && !isError()) {
            return;
        }
        // No player, idle or error: any old player is released and a new one is built.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        // A player held by either pause flag stays prepared until restart or play starts it.
        mMediaPlayer.setOnPreparedListener(mp -> {
            mDuration = mp.getDuration();
            changeState(STATE_PREPARED);
            if (!mIsForcePause && !mBackgroundPaused) {
                startMediaPlayer();
            }
        });
        // Looping restarts with seek and start and no state change, so the state stays playing.
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (!isNotLooping()) {
                mp.seekTo(0);
                mp.start();
                return;
            }
            changeState(STATE_COMPLETED);
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            handleErro(what + "_" + extra, mPlayerModel.getVideoUrl());
            // Returning true marks the error as handled, so the MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercent = percent);
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Buffering info only switches between playing and buffering; other states are left
            // alone.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                hasRenderedFirstFrame = true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && isPlaying()) {
                changeState(STATE_BUFFERING_PLAYING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && isBufferingPlaying()) {
                changeState(STATE_PLAYING);
            }
            return false;
        });
        try {
            String url = mPlayerModel.getVideoUrl().trim();
            if (mPlayerModel.getCacheType() == CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE && url.startsWith("http")) {
                // Returns the cached file's path when the video is complete, otherwise the same
                // url while the download starts.
                url = CTVideoCacheManager.getInstance().getCacheServerProxy().getProxyUrl(url);
            }
            mMediaPlayer.setDataSource(url);
            // The surface may not exist yet; onSurfaceTextureAvailable attaches it when it
            // arrives.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // Set before preparing, so a muted start is silent from the first frame.
            applyVolume();
            changeState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting up or preparing goes through the error path, which also
            // releases the player.
            handleErro("setDataSource", mPlayerModel.getVideoUrl());
        }
    }

    private void startMediaPlayer() {
        if (mMediaPlayer == null) {
            return;
        }
        // Audio focus is requested only when there is sound; releasing the player gives it up.
        if (!mIsMute) {
            CTVideoPlayerAudioManager.requestAudioFocus();
        }
        mMediaPlayer.start();
        changeState(STATE_PLAYING);
        // Applied after the state becomes playing, because applySpeed only acts in loaded states;
        // a speed set while preparing takes effect here.
        applySpeed();
    }

    /**
     * Pauses a playing video (the user's pause; playback stays paused until play or restart).
     */
    public void pause() {
        // Only a playing or buffering video pauses; this does not set mIsForcePause.
        if (mMediaPlayer != null && (isPlaying() || isBufferingPlaying())) {
            mMediaPlayer.pause();
            changeState(STATE_PAUSED);
        }
    }

    /**
     * Resumes a paused or prepared video; a completed one starts over.
     */
    public void restart() {
        if (mMediaPlayer == null) {
            play();
            return;
        }
        mIsForcePause = false;
        // A completed video restarts from the beginning.
        if (isCompleted()) {
            mMediaPlayer.seekTo(0);
        }
        if (isPaused() || isCompleted() || isPrepared()) {
            startMediaPlayer();
        }
    }

    /** Back to the idle state with no media loaded; the skin shows the cover again. */
    public void reset() {
        releaseMediaPlayer();
        if (mController != null) {
            mController.reset(true, true);
        }
        changeState(STATE_IDLE);
    }

    public void setVolumeMute(boolean mute) {
        setMute(mute);
    }

    public void seekToPosition(long position) {
        seekTo(position);
    }

    /** Plays again from the start. */
    public void replay() {
        if (mMediaPlayer == null) {
            play();
            return;
        }
        mIsForcePause = false;
        mMediaPlayer.seekTo(0);
        startMediaPlayer();
    }

    /** Plays without waiting on the network tip (the user chose to play on mobile data). */
    public void ignoreTipsPlay() {
        mIsForcePause = false;
        // restart also clears the flag; with no player it falls back to play.
        restart();
    }

    /** Playback rate, 1 for normal speed; kept for a player that is not prepared yet. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Only loaded states get the speed; otherwise it waits in mSpeed for the next
        // startMediaPlayer.
        if (mMediaPlayer != null && mSpeed > 0 && (isPlaying() || isBufferingPlaying() || isPaused() || isPrepared())) {
            try {
                // Setting a non-zero speed can start a paused player, so one that was not playing
                // is paused again.
                boolean paused = !mMediaPlayer.isPlaying();
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(mSpeed));
                if (paused) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                // A failure is logged, and the speed stays stored.
                LogUtil.e("CTVideoPlayer", "setSpeed", e);
            }
        }
    }

    public void enterFullScreen() {
        mIsFullScreen = true;
        if (mController != null) {
            mController.enterFullScreen();
        }
    }

    public void enterEmbedMode() {
        // Only the flag changes; the skin is not told.
        mIsFullScreen = false;
    }

    public void showProgressInEmbed(boolean show) {
        if (mController != null) {
            mController.showProgressInEmbed(show);
        }
    }

    public void hideLockMenuInEmbed(boolean hide) {
        if (mController != null) {
            mController.hideLockMenuInEmbed(hide);
        }
    }

    /**
     * Leaves the completed state so that a seek continues playback.
     */
    public void setPalying() {
        if (isCompleted() && mMediaPlayer != null) {
            startMediaPlayer();
        }
    }

    public void seekTo(long position) {
        if (mMediaPlayer != null && !isIdle() && !isPreparing() && !isError()) {
            // Ignored when no media is loaded; the position in milliseconds is cast to int.
            mMediaPlayer.seekTo((int) position);
        }
    }

    /**
     * Unlike reset, the skin's look is kept and only its progress timer stops.
     */
    public void release() {
        releaseMediaPlayer();
        if (mController != null) {
            mController.cancelUpdateProgressTimer();
        }
        changeState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                // Release errors are ignored, and the fields below are cleared even when there was
                // no player.
                mMediaPlayer.release();
            } catch (Exception ignored) {
            }
            mMediaPlayer = null;
            CTVideoPlayerAudioManager.cancelAudioFocus();
        }
        mDuration = 0;
        mBufferPercent = 0;
        hasRenderedFirstFrame = false;
    }

    /**
     * The page went to the background: a playing video pauses and resumes on return.
     */
    public void switchToBackgroundPause(String from) {
        // Preparing counts too: pause() does nothing then, but the set flag stops the prepared
        // callback from starting, and switchToForeground's restart later starts the prepared
        // player.
        if (isPlaying() || isBufferingPlaying() || isPreparing()) {
            mBackgroundPaused = true;
            pause();
        }
    }

    public void switchToForeground(String from) {
        // Resumes only a pause this player made itself, and only when no hold is set.
        if (mBackgroundPaused) {
            mBackgroundPaused = false;
            if (!mIsForcePause) {
                restart();
            }
        }
    }

    /**
     * A full-screen player leaves full screen first; true when the key was used.
     */
    public boolean onBackPressed() {
        // The skin handles the key first; an embedded full-screen player then tells the host its
        // back button was pressed.
        if (mController != null && mController.onBackPressed()) {
            return true;
        }
        if (mIsFullScreen && mPlayerModel != null && mPlayerModel.getCtVideoPlayerEvent() != null) {
            mPlayerModel.getCtVideoPlayerEvent().onEmbedWindowBackBtnClick();
            return true;
        }
        return false;
    }

    /**
     * Records a playback error and shows it; the retry passes "fromretry".
     */
    public void handleErro(String errorCode, String url) {
        // Releasing first lets a later play build a new player; the trace carries the base fields
        // plus the code.
        releaseMediaPlayer();
        Map<String, Object> map = getLogBaseMap();
        map.put("errorCode", errorCode);
        VideoPlayerLogApiProvider.logDevTrace("o_platform_video_play_error", map);
        if (!"fromretry".equals(errorCode)) {
            changeState(STATE_ERROR);
        } else {
            mCurrentState = STATE_IDLE;
        }
    }

    private void changeState(int state) {
        mCurrentState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        } else {
            playerStateChangedCallback(state);
        }
    }

    /**
     * Tells the host the state's name; skins call this on every state they show.
     */
    public void playerStateChangedCallback(int state) {
        CTVideoPlayerEvent event = mPlayerModel == null ? null : mPlayerModel.getCtVideoPlayerEvent();
        if (event != null) {
            event.onPlayerStateChanged(stateName(state));
        }
    }

    /**
     * State 0 and any unknown code are both reported as "idle".
     */
    static String stateName(int state) {
        switch (state) {
            case STATE_PREPARING:
                return "preparing";
            case STATE_PREPARED:
                return "prepared";
            case STATE_PLAYING:
                return "playing";
            case STATE_PAUSED:
                return "paused";
            case STATE_BUFFERING_PLAYING:
                return "buffering";
            case STATE_COMPLETED:
                return "completed";
            case STATE_ERROR:
                return "error";
            default:
                return "idle";
        }
    }

    /**
     * The progress listener gets the buffered position too; the host event gets only the position
     * and duration.
     */
    void onProgressChanged(long position, long duration, long bufferedPosition) {
        if (mProgressChangedListener != null) {
            mProgressChangedListener.onProgressChanged(position, duration, bufferedPosition);
        }
        CTVideoPlayerEvent event = mPlayerModel == null ? null : mPlayerModel.getCtVideoPlayerEvent();
        if (event != null) {
            event.onProgressChanged(position, duration);
        }
    }

    /**
     * Called by the skin's progress timer.
     */
    public void onTimerProgressChange() {
    }

    public void setVideoPlayerProgressChangedListener(OnVideoPlayerProgressChangedListener listener) {
        this.mProgressChangedListener = listener;
    }

    public void setCTVideoPlayerMuteClickEvent(CTVideoPlayerMuteClickEvent event) {
        this.mMuteClickEvent = event;
    }

    public void setVideoPlayerLoadingShowListener(OnVideoPlayerLoadingShowListener listener) {
        this.mLoadingShowListener = listener;
    }

    public OnVideoPlayerLoadingShowListener getVideoPlayerLoadingShowListener() {
        return mLoadingShowListener;
    }

    /**
     * Switches the sound; unless the model keeps its own mute, the choice becomes the app-wide one.
     */
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        applyVolume();
        // Models that opt out keep the choice local; the mute event and the skin are told either
        // way.
        if (mPlayerModel != null && !mPlayerModel.getNoUnifiedMute() && !mPlayerModel.getIsCustomMute()) {
            CTVideoPlayerAudioManager.saveGlobaMuteStatus(isMute);
        }
        if (mMuteClickEvent != null) {
            mMuteClickEvent.onChanged(isMute);
        }
        if (mController != null) {
            mController.onVolumeChange(isMute, true);
        }
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            float volume = mIsMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean getCurrentIsMute() {
        return mIsMute;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return mCurrentState == STATE_PREPARED;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return mCurrentState == STATE_BUFFERING_PLAYING;
    }

    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    public boolean isError() {
        return mCurrentState == STATE_ERROR;
    }

    /**
     * True while the media player itself is running (playing or buffering).
     */
    public boolean isMediaPlayerPlaying() {
        return mMediaPlayer != null && (isPlaying() || isBufferingPlaying());
    }

    /**
     * Has a video to play and is attached to a live page.
     */
    public boolean isPlayerUseable() {
        Activity activity = findActivity(getContext());
        // A context with no activity in its chain counts as usable.
        return mPlayerModel != null && (activity == null || !activity.isFinishing());
    }

    /**
     * The player shown to the user (the one the skin drives); embedded players in lists that
     * scrolled away are not.
     */
    public boolean isFocusPlayer() {
        // True once setPlayerParams has installed a skin.
        return mController != null;
    }

    public boolean isForcePauseStatus() {
        return mIsForcePause;
    }

    public void setIsForcePause(boolean isForcePause) {
        this.mIsForcePause = isForcePause;
    }

    /**
     * A full-screen page pauses its player itself (onStop), so the lifecycle helper leaves it.
     */
    public boolean isIgnoreListenInBackgroundAction() {
        return mIsFullScreen;
    }

    public boolean isNotLooping() {
        // No model, the not-looping flag, or a live stream means completion ends playback.
        return mPlayerModel == null || mPlayerModel.getIsNotLooping() || mPlayerModel.getIsLive();
    }

    public long getCurrentPosition() {
        if (mMediaPlayer == null || isIdle() || isPreparing() || isError()) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        // A negative duration, such as an unknown length, reads as 0.
        return Math.max(mDuration, 0);
    }

    /**
     * The duration as the media player reports it now (0 before it is prepared).
     */
    public long getDurationRealTime() {
        if (mMediaPlayer == null || isIdle() || isPreparing() || isError()) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }

    public long getBufferedPosition() {
        // Duration 200000 ms at 45% buffered gives 90000.
        return getDuration() * mBufferPercent / 100;
    }

    /**
     * The frame on screen now, or null before the first frame.
     */
    public Bitmap getCurrentBitmap() {
        // Null also when the texture is not available.
        return hasRenderedFirstFrame && mTextureView.isAvailable() ? mTextureView.getBitmap() : null;
    }

    /**
     * Fields every player trace carries: business type, url, live flag and state.
     */
    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> map = new HashMap<>();
        if (mPlayerModel != null) {
            map.put("biztype", mPlayerModel.getBiztype());
            map.put("url", mPlayerModel.getVideoUrl());
            map.put("isLive", mPlayerModel.getIsLive());
            if (mPlayerModel.getLogExtra() != null) {
                // Extra entries go in after the base fields, so they replace same-named keys;
                // state is always written last.
                map.putAll(mPlayerModel.getLogExtra());
            }
        }
        map.put("state", stateName(mCurrentState));
        return map;
    }

    public void videoDragSpeedLog() {
        VideoPlayerLogApiProvider.logAction("c_platform_video_drag_forward", getLogBaseMap());
    }

    public void videoDragBackoffLog() {
        VideoPlayerLogApiProvider.logAction("c_platform_video_drag_backward", getLogBaseMap());
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; anything else ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface per texture, attached to the current player if one exists.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            // Detached from the player before release; returning true lets the TextureView release
            // the texture.
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        hasRenderedFirstFrame = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases only when the page is finishing or there is no activity; a detach from a live
        // page keeps the player and its state.
        if (findActivity(getContext()) == null || findActivity(getContext()).isFinishing()) {
            release();
        }
    }
}
