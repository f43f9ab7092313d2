/*
 * Draws the editor player's video into a TextureView and sizes it through
 * EditorPlayerMeasureHelper. setVideoSize and setScreenScaleRatio update the helper and request
 * layout; onMeasure then takes the width and height that the helper computes. The view listens to
 * its own SurfaceTexture. When the texture becomes available it wraps it in a new Surface, hands
 * that to the attached EditorPlayerCore and seeks to the current position. When the texture is
 * destroyed it detaches and releases the surface. attachToPlayer has to happen before the texture
 * is available, or no surface reaches the player until the next availability event.
 */
package ctrip.base.ui.videoeditorv2.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import ctrip.foundation.util.LogUtil;

public class EditorPlayerTextureView extends TextureView implements IEditorPlayerRender, TextureView.SurfaceTextureListener {

    private EditorPlayerCore mPlayerCore;
    private EditorPlayerMeasureHelper mMeasureHelper;
    private Surface mSurface;

    public EditorPlayerTextureView(Context context) {
        super(context);
        mMeasureHelper = new EditorPlayerMeasureHelper();
        setSurfaceTextureListener(this);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight, int videoRotationDegree) {
        // Zero or negative sizes are ignored. The rotation is applied to the view itself rather
        // than to the video frames.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight, videoRotationDegree);
            setRotation(videoRotationDegree);
            requestLayout();
        }
    }

    @Override
    public void setScreenScaleRatio(float scaleRatio) {
        mMeasureHelper.setScreenScaleRatio(scaleRatio);
        requestLayout();
    }

    @Override
    public Bitmap doScreenShot() {
        Bitmap cut = getBitmap();
        LogUtil.d("doScreenShot :" + (cut == null));
        return cut;
    }

    @Override
    public void updateTextureViewLayer() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measuredDimension = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper returns the width at index 0 and the height at index 1.
        setMeasuredDimension(measuredDimension[0], measuredDimension[1]);
    }

    @Override
    public void attachToPlayer(EditorPlayerCore playerCore) {
        mPlayerCore = playerCore;

    }

    @Override
    public void release() {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayerCore != null) {
            // Any earlier Surface is released before a new one wraps the fresh texture.
            if (mSurface != null) {
                mSurface.release();
            }
            Surface sf = new Surface(surface);
            mSurface = sf;
            // The seek after this line redraws the current frame on the new surface; if the first
            // frame has not been drawn yet, the core caches it instead.
            mPlayerCore.setSurface(sf);
            // 重新设置surface后seek到当前位置
            mPlayerCore.seekTo(mPlayerCore.getCurrentPosition());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayerCore != null) {
            // The player is detached before the Surface is released, so it does not keep rendering
            // into a released surface.
            mPlayerCore.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
