/*
 * Shows a still frame of a video for choosing a cover, using a muted MediaPlayer that draws into a
 * TextureView. Preparing needs both the path from setVideoUrl and the Surface made in
 * onSurfaceTextureAvailable; startPrepare returns early until both exist, and the surface callback
 * calls it again. A seekTo arriving before preparation is parked and applied in onPrepared. reset
 * drops the player only, while release and surface destruction drop the Surface too.
 */
package ctrip.base.ui.videoeditor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import ctrip.foundation.util.LogUtil;

/**
 * Shows one frame of a video for the cover page: a MediaPlayer on a TextureView that is
 * prepared paused, seeks on request, and hands out the frame on screen as a bitmap.
 */
public class VideoEditorPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mVideoUrl;
    private boolean mPrepared;
    /**
     * -1 means no parked seek; onPrepared seeks here, or to 0, and then clears it.
     */
    private int mPendingSeek = -1;

    public VideoEditorPlayerView(Context context) {
        this(context, null);
    }

    public VideoEditorPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    /**
     * Prepares the player once the surface exists; the first frame shows, paused.
     */
    public void startPrepare() {
        // Returning while a player exists keeps a second call from building a second player; reset
        // must run first to prepare again.
        if (mVideoUrl == null || mSurface == null || mMediaPlayer != null) {
            return;
        }
        mPrepared = false;
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mVideoUrl);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    fitVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                    // A prepared MediaPlayer stays paused until start, so seeking alone puts the
                    // chosen frame on screen.
                    mp.seekTo(mPendingSeek >= 0 ? mPendingSeek : 0);
                    mPendingSeek = -1;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("VideoEditorPlayerView prepare", e);
            // A failed setDataSource or setSurface releases the half-built player, so mMediaPlayer
            // is null again and a later startPrepare can retry.
            reset();
        }
    }

    private void fitVideoSize(int videoWidth, int videoHeight) {
        // Before layout the view is 0 by 0; skipping then leaves the TextureView at MATCH_PARENT.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Fit-inside scale: a 1080 by 1920 view and a 1920 by 1080 video give min(0.5625, 1.78) =
        // 0.5625, so the TextureView becomes 1080 by 607, centred by its gravity.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        mTextureView.setLayoutParams(params);
    }

    public void seekTo(int positionMs) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(positionMs);
        } else {
            // Each call overwrites the parked position, so only the latest one before preparation
            // survives.
            mPendingSeek = positionMs;
        }
    }

    public Bitmap getCurrentBitmap() {
        // The copy has the TextureView's current size; before the surface exists null is returned.
        return mTextureView.isAvailable() ? mTextureView.getBitmap() : null;
    }

    /**
     * Stops the player; startPrepare prepares it again.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtil.e("VideoEditorPlayerView reset", e);
            }
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void release() {
        reset();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        startPrepare();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        reset();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself, the Surface around it
        // having been released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
