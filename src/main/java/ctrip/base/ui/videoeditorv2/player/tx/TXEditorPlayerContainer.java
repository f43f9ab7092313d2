/*
 * Stacks a playback render surface and an editing overlay in one frame so both cover the same
 * area, and passes the video's size and rotation to both. The render view is added first and
 * VideoEditView second, so the overlay draws above the video.
 */
package ctrip.base.ui.videoeditorv2.player.tx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import ctrip.base.ui.videoeditorv2.player.VideoEditView;

public class TXEditorPlayerContainer extends FrameLayout {
    private int mVideoWidth;
    private int mVideoHeight;
    private VideoEditView mVideoEditView;
    private TXEditorPlayerRenderView mVideoPlayerRenderView;

    public TXEditorPlayerContainer(Context context) {
        this(context, null);
    }

    public TXEditorPlayerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXEditorPlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clears any existing children before adding the two views, so the container ends up holding
     * exactly these two, each filling the frame and centred.
     */
    private void init() {
        removeAllViews();
        mVideoPlayerRenderView = new TXEditorPlayerRenderView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER);
        addView(mVideoPlayerRenderView, layoutParams);
        mVideoEditView = new VideoEditView(getContext());
        addView(mVideoEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER));
    }

    /**
     * A zero or negative width or height is ignored, leaving the stored size and both children
     * untouched; rotation is forwarded as given.
     */
    public void setVideoSize(int width, int height, int rotation) {
        if (width > 0 && height > 0) {
            this.mVideoWidth = width;
            this.mVideoHeight = height;
            mVideoEditView.setVideoSize(mVideoWidth, mVideoHeight, rotation);
            mVideoPlayerRenderView.setVideoSize(mVideoWidth, mVideoHeight, rotation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public VideoEditView getVideoEditView() {
        return mVideoEditView;
    }

    public FrameLayout getVideoPlayerRenderView() {
        return mVideoPlayerRenderView;
    }
}
