/*
 * A minimal player controller with no on-screen controls. It shows a cover image, toggles the
 * cover and a progress timer when the play state changes, and reports progress through
 * progressChangedCallback. Most gesture, menu, volume and loading hooks are empty, and setProgress
 * draws nothing. Only the callbacks to the player and the progress listeners carry state outward.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.player.render.VideoCoverScaleImageView;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;

/**
 * 自定义播放器控制器域
 *
 */

public class CTVideoPlayerBareView extends CTVideoPlayerViewController {
    private final String TAG = CTVideoPlayerBareView.class.getName();
    private Context mContext;
    private boolean isLive;
    private String mCoverImageUrl, mVideoUrl;

    public CTVideoPlayerBareView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext)
                .inflate(R.layout.common_videoplayer_bare_layout, this, true);
        // mCoverImageIv is inherited from CTVideoPlayerViewController and is filled here from the
        // inflated layout, so init must run before any state change touches it.
        mCoverImageIv = (VideoCoverScaleImageView) findViewById(R.id.videoplayer_cover_image);
    }

    @Override
    public View getCoverImageViewContainer() {
        // Returns null because this view has no container around the cover image.
        return null;
    }

    @Override
    public void setViewData(CTVideoPlayerModel playerModel) {
        mVideoUrl = playerModel.getVideoUrl();
        mCoverImageUrl = playerModel.getCoverImageUr();
        // isLive also picks the default cover color and decides whether the cover comes back when
        // state 7 arrives.
        this.isLive = playerModel.getIsLive();
        setCoverImageView(mCoverImageUrl, mVideoUrl);
    }

    @Override
    public ImageView getCoverImageView() {
        return this.mCoverImageIv;
    }

    @Override
    protected void hideLockMenuInEmbed(boolean isLockMenuShowing) {

    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // Always passes notify as true, though the two-argument version ignores it.
        onPlayStateChanged(playState, true);
    }

    @Override
    protected void onPlayStateChanged(int playState, boolean notify) {
        if (mVideoPlayer == null) {
            return;
        }
        // The player is told of every state first, even when it is not the focus player; only the
        // focus player updates the cover and timer below.
        mVideoPlayer.playerStateChangedCallback(playState);
        if (!mVideoPlayer.isFocusPlayer()) {
            return;
        }
        switch (playState) {
            // States 0 and 1 show the cover. State 2 starts the timer and keeps the cover, 3
            // starts the timer and hides the cover, and 4 only stops the timer. Values not listed
            // change nothing.
            case 0:
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                startUpdateProgressTimer();
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;
            case 3:
                startUpdateProgressTimer();
                mCoverImageIv.setVisibility(View.GONE);
                break;
            case 4:
                cancelUpdateProgressTimer();
                break;
            case 7:
                // For state 7 the cover comes back only for live streams, then the timer stops and
                // one last progress update is sent.
                if (isLive) {
                    mCoverImageIv.setVisibility(View.VISIBLE);
                }
                cancelUpdateProgressTimer();
                updateProgress();
                break;
        }
    }

    @Override
    protected void reset(boolean resetCoverIv, boolean resetTitle) {
        cancelUpdateProgressTimer();
        // The cover is made visible only when resetCoverIv is false; when it is true the cover is
        // left as it is.
        if (!resetCoverIv) {
            mCoverImageIv.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void setVolumeTips() {
    }

    @Override
    protected void onVolumeChange(boolean mute, boolean force) {
    }

    @Override
    public void setPlayIcon() {
    }

    @Override
    public void setPauseIcon() {
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected void hideLoading() {
    }

    @Override
    protected void hideCoverImageIv() {
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void hideChangeBrightness() {
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void showChangeBrightness(int brightnessPercent) {
    }

    @Override
    protected void showProgressInEmbed(boolean show) {
    }

    @Override
    protected void updateProgress() {
        if (mVideoPlayer == null) {
            return;
        }
        long duration = mVideoPlayer.getDurationRealTime();
        // getDurationRealTime gates the update, so nothing is reported until a positive duration
        // exists; the reported value itself comes from getDuration.
        if (duration <= 0) {
            return;
        }
        duration = mVideoPlayer.getDuration();
        long position;
        long bufferPosition = mVideoPlayer.getBufferedPosition();
        // Completed playback reports a position equal to the duration, for example 60000 of 60000.
        // While playing, the current position is reported, and any other state reports nothing.
        if (mVideoPlayer.isCompleted()) {
            position = duration;
        } else if (mVideoPlayer.isMediaPlayerPlaying()) {
            position = mVideoPlayer.getCurrentPosition();
        } else {
            return;
        }
        setProgress(position);
        progressChangedCallback(position, duration, bufferPosition);
    }

    @Override
    protected void setProgress(long position) {

    }

    @Override
    protected void showTopBottomMenuIfNeed(boolean isTouchTap) {
    }

    @Override
    protected void showTopBottomMenuForce(boolean isTouchTap) {
    }

    @Override
    void startDismissTopBottomTimer() {
    }

    @Override
    void cancelDismissTopBottomTimer() {
    }

    @Override
    protected void enterFullScreen() {
    }

    @Override
    protected boolean showCenterNetworkToast() {
        return false;
    }

    @Override
    protected Drawable getCoverImageDefaultDrawable() {
        // Remote config can make the default cover transparent; otherwise live streams get black
        // and other videos light grey.
        if (CTVideoPlayerMCDConfig.isTransparentCoverStyleBare()) {
            return null;
        } else {
            return isLive ? new ColorDrawable(Color.parseColor("#000000")) : new
                    ColorDrawable(Color.parseColor("#E6E6E6"));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Never consumes the back key.
        return false;
    }

    @Override
    protected void onPlayWindowModeChanged(int mode, boolean userAction) {

    }
}
