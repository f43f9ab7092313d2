package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;

/**
 * The controller skin laid over a {@link CTVideoPlayer}: it shows the cover, state, progress and
 * controls, and drives the player it is attached to. Subclasses are the simple and bare skins.
 * States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering, 7 completed, -1 error.
 */
public abstract class CTVideoPlayerViewController extends FrameLayout {
    private static final int DEFAULT_TIMER_DELAY = 300;

    protected CTVideoPlayer mVideoPlayer;
    protected ImageView mCoverImageIv;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private boolean progressTimerRunning;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!progressTimerRunning) {
                return;
            }
            updateProgress();
            progressHandler.postDelayed(this, getTimerDelay());
        }
    };

    public CTVideoPlayerViewController(Context context) {
        super(context);
    }

    void setVideoPlayer(CTVideoPlayer videoPlayer) {
        this.mVideoPlayer = videoPlayer;
    }

    public abstract View getCoverImageViewContainer();

    public abstract void setViewData(CTVideoPlayerModel playerModel);

    public abstract ImageView getCoverImageView();

    protected abstract void hideLockMenuInEmbed(boolean isLockMenuShowing);

    protected abstract void onPlayStateChanged(int playState);

    /**
     * @param notify false when the state is replayed to a skin rather than newly reached
     */
    protected abstract void onPlayStateChanged(int playState, boolean notify);

    protected abstract void reset(boolean resetCoverIv, boolean resetTitle);

    protected abstract void setVolumeTips();

    protected abstract void onVolumeChange(boolean mute, boolean force);

    public abstract void setPlayIcon();

    public abstract void setPauseIcon();

    protected abstract void showLoading();

    protected abstract void hideLoading();

    protected abstract void hideCoverImageIv();

    protected abstract void hideChangePosition();

    protected abstract void hideChangeVolume();

    protected abstract void hideChangeBrightness();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void showChangeBrightness(int brightnessPercent);

    protected abstract void showProgressInEmbed(boolean show);

    protected abstract void updateProgress();

    protected abstract void setProgress(long position);

    protected abstract void showTopBottomMenuIfNeed(boolean isTouchTap);

    protected abstract void showTopBottomMenuForce(boolean isTouchTap);

    abstract void startDismissTopBottomTimer();

    abstract void cancelDismissTopBottomTimer();

    protected abstract void enterFullScreen();

    protected abstract boolean showCenterNetworkToast();

    protected abstract boolean onBackPressed();

    /**
     * @param mode 0 embedded, 1 full screen
     */
    protected abstract void onPlayWindowModeChanged(int mode, boolean userAction);

    protected void setLoadingState(boolean visible) {
    }

    protected void setVideoTimeLayoutOnTouchListener(OnTouchListener listener) {
    }

    /**
     * Milliseconds between progress updates.
     */
    protected int getTimerDelay() {
        return DEFAULT_TIMER_DELAY;
    }

    /**
     * Shown under the cover image while it loads or when there is none.
     */
    protected Drawable getCoverImageDefaultDrawable() {
        return new ColorDrawable(Color.BLACK);
    }

    protected void startUpdateProgressTimer() {
        if (progressTimerRunning) {
            return;
        }
        progressTimerRunning = true;
        progressHandler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        progressTimerRunning = false;
        progressHandler.removeCallbacks(progressTask);
    }

    /**
     * Loads the cover image; without a cover url the default drawable stays.
     */
    protected void setCoverImageView(String coverImageUrl, String videoUrl) {
        if (mCoverImageIv == null) {
            return;
        }
        Drawable defaultDrawable = getCoverImageDefaultDrawable();
        mCoverImageIv.setImageDrawable(defaultDrawable);
        if (TextUtils.isEmpty(coverImageUrl)) {
            return;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (defaultDrawable != null) {
            builder.showImageOnLoading(defaultDrawable).showImageOnFail(defaultDrawable).showImageForEmptyUri(defaultDrawable);
        }
        CtripImageLoader.getInstance().displayImage(coverImageUrl, mCoverImageIv, builder.build());
    }

    /**
     * Hands a progress update (ms) to the player's listeners.
     */
    protected void progressChangedCallback(long position, long duration, long bufferedPosition) {
        if (mVideoPlayer != null) {
            mVideoPlayer.onProgressChanged(position, duration, bufferedPosition);
        }
    }

    /**
     * The top and bottom menus were shown or hidden.
     */
    protected void onTopBottomMenuShowChangedCallback(boolean isShow) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelUpdateProgressTimer();
    }
}
